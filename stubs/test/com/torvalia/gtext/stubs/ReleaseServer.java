package com.torvalia.gtext.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Local stand-in for a GitHub-style release API, listening on 127.0.0.1 only. GET on any path
 * ending in /releases/latest answers with the bytes of the JSON file it is given (read on every
 * request), an ETag taken from those bytes, and 304 when If-None-Match names that ETag. After
 * {@link #failWith(int)} it answers every request with that status instead.
 *
 * <p>Start by hand: {@code java stubs/test/com/torvalia/gtext/stubs/ReleaseServer.java
 * <release.json> [port] [status]}; it prints the URL to put in the system property
 * {@code gtext.update.apiUrl}.
 */
public final class ReleaseServer implements AutoCloseable {
    private final HttpServer server;
    private volatile Path releaseFile;
    private volatile int failStatus;
    /** The If-None-Match header of each request received, "" when it had none. */
    private final List<String> conditions = new CopyOnWriteArrayList<>();

    /** Starts serving {@code releaseFile}; port 0 picks a free port. */
    public ReleaseServer(Path releaseFile, int port) throws IOException {
        this.releaseFile = releaseFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort()
                + "/repos/example-user/example-repo/releases/latest";
    }

    /** Serves another release file from the next request on. */
    public void serve(Path file) {
        releaseFile = file;
    }

    /** Answers every request with {@code status} (such as 403 or 500); 0 serves the file again. */
    public void failWith(int status) {
        failStatus = status;
    }

    public List<String> conditions() {
        return conditions;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())
                    || !exchange.getRequestURI().getPath().endsWith("/releases/latest")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String condition = exchange.getRequestHeaders().getFirst("If-None-Match");
            conditions.add(condition == null ? "" : condition);
            int status = failStatus;
            if (status != 0) {
                send(exchange, status, ("{\"message\":\"HTTP " + status + "\"}")
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = Files.readAllBytes(releaseFile);
            String etag = etag(body);
            exchange.getResponseHeaders().set("ETag", etag);
            if (etag.equals(condition)) {
                exchange.sendResponseHeaders(304, -1);
                return;
            }
            send(exchange, 200, body);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String etag(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("SHA-256").digest(body)) {
                hex.append(String.format("%02x", b));
            }
            return hex.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 3) {
            System.err.println("usage: ReleaseServer <release.json> [port] [status]");
            System.exit(2);
        }
        ReleaseServer server = new ReleaseServer(
                Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        if (args.length > 2) server.failWith(Integer.parseInt(args[2]));
        // The server's dispatcher thread keeps the JVM running until it is stopped (Ctrl+C).
        System.out.println("-Dgtext.update.apiUrl=" + server.apiUrl());
    }
}
