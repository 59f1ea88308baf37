/*
 * Keeps configuration text in one file through Android's AtomicFile, so a write either replaces
 * the whole file or leaves the previous contents in place. read returns the UTF-8 text, or null
 * when there is nothing to load. write encodes the text, syncs it and commits it with finishWrite.
 * It then reads the committed file back and compares it with the input, so a save is only reported
 * as done when the stored text matches.
 */
package com.torvalia.gtext.data;

import android.util.AtomicFile;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

final class AtomicConfigStorage implements ConfigStorage {
    private final AtomicFile atomic;

    public AtomicConfigStorage(File configFile) {
        Objects.requireNonNull(configFile);
        this.atomic = new AtomicFile(configFile);
    }

    @Override
    public String read() throws IOException {
        // Both paths are checked because openRead can recover from the ".bak" backup that
        // AtomicFile leaves after an interrupted write; with neither file present, null stands for
        // "no config yet" instead of a FileNotFoundException.
        if (!this.atomic.getBaseFile().exists() && !new File(this.atomic.getBaseFile().getPath() + ".bak").exists()) {
            return null;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(this.atomic.openRead(), StandardCharsets.UTF_8));
        String text;
        try {
            text = TextStreamsKt.readText(reader);
        } catch (Throwable t) {
            // closeFinally closes the reader and attaches any close failure to t as suppressed, so
            // the read error stays the one that propagates.
            CloseableKt.closeFinally(reader, t);
            throw t;
        }
        reader.close();
        return text;
    }

    @Override
    public void write(String text) throws IOException {
        try {
            Objects.requireNonNull(text);
            FileOutputStream stream = null;
            BufferedReader bufferedReader;
            try {
                stream = this.atomic.startWrite();
                Charset charset = StandardCharsets.UTF_8;
                byte[] bytes = text.getBytes(charset);
                // Text that UTF-8 cannot carry (an unpaired surrogate) is refused before the
                // commit, where failWrite still keeps the previous file.
                if (!new String(bytes, charset).equals(text)) {
                    throw new IllegalStateException("\u914d\u7f6e\u539f\u5b50\u5199\u5165\u672a\u5b8c\u6210");
                }
                stream.write(bytes);
                // Forcing the descriptor to storage before finishWrite means a crash after the
                // commit cannot leave a committed but unwritten file.
                stream.getFD().sync();
                this.atomic.finishWrite(stream);
                // Read the committed file back to verify its content.
                bufferedReader = new BufferedReader(new InputStreamReader(this.atomic.openRead(), charset));
            } catch (Exception e) {
                this.atomic.failWrite(stream);
                throw e;
            }
            String verified;
            try {
                verified = TextStreamsKt.readText(bufferedReader);
            } catch (Throwable t) {
                try {
                    CloseableKt.closeFinally(bufferedReader, t);
                    throw t;
                } catch (Exception e) {
                    this.atomic.failWrite(stream);
                    throw e;
                }
            }
            try {
                bufferedReader.close();
                // If the committed text reads back different from the input (a disk fault, as
                // unencodable text was refused before the commit), IllegalStateException is thrown.
                if (!verified.equals(text)) {
                    throw new IllegalStateException("\u914d\u7f6e\u539f\u5b50\u5199\u5165\u672a\u5b8c\u6210");
                }
            } catch (Exception e) {
                this.atomic.failWrite(stream);
                throw e;
            }
        } catch (Throwable undeclared) {
            // Checked IOExceptions and unchecked errors leave unchanged, without being wrapped,
            // because rethrow hides the checked type from the compiler.
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
