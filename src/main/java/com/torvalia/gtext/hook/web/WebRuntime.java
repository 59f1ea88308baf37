/*
 * Builds the injectable Web runtime script by turning a list of rules into a JSON snapshot and
 * putting it in place of a placeholder in a bundled JavaScript resource. A lazy delegate reads the
 * resource once, and every later script() call reuses it. loadRuntimeSource reads it again on each
 * call. Read failures, including a missing resource, reach the caller unchanged through rethrow.
 */
package com.torvalia.gtext.hook.web;

import com.torvalia.gtext.core.EngineRule;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;

/// Builds the Web runtime script from rule snapshots.
public final class WebRuntime {
    /**
     * The placeholder is a JavaScript comment followed by null, so the template still parses, with
     * a null snapshot, if nothing replaces it.
     */
    private static final String SNAPSHOT_TOKEN = "/*__GTEXT_SNAPSHOT__*/null";
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls read the resource only
     * once, and the text is then kept for the life of the class.
     */
    private static final Lazy<String> runtimeSourceDelegate = LazyKt.lazy(WebRuntime::readRuntimeSource);
    public static final WebRuntime INSTANCE = new WebRuntime();

    private WebRuntime() {
    }

    public static String loadRuntimeSource() {
        return readRuntimeSource();
    }

    public final String script(String version, List<EngineRule> rules, boolean enabled) {
        try {
            JSONArray jsonRules = new JSONArray();
            for (EngineRule rule : rules) {
                JSONObject item = new JSONObject();
                item.put("id", String.valueOf(rule.getId()));
                item.put("original", rule.getOriginal());
                item.put("replacement", rule.getReplacement());
                item.put("isRegex", rule.isRegex());
                item.put("ignoreCase", rule.getIgnoreCase());
                item.put("style", rule.getStyle());
                item.put("source", rule.getSource());
                jsonRules.put(item);
            }

            JSONObject snapshot = new JSONObject();
            snapshot.put("version", version);
            // Active is false when the module is disabled or there are no rules; for example,
            // enabled true with an empty list gives false.
            snapshot.put("active", enabled && !rules.isEmpty());
            snapshot.put("rules", jsonRules);

            // U+2028 and U+2029 are legal inside JSON strings but end a line inside older
            // JavaScript string literals, so escaping them keeps the spliced script parseable.
            String encoded = snapshot.toString()
                    .replace("\u2028", "\\u2028")
                    .replace("\u2029", "\\u2029");
            // String.replace swaps every occurrence of the token; if the token is absent, the
            // runtime is returned unchanged.
            return getRuntimeSource().replace(SNAPSHOT_TOKEN, encoded);
        } catch (Throwable undeclared) {
            // rethrow never returns: this throw only satisfies the compiler, and the original
            // throwable reaches the caller as is.
            throw rethrow(undeclared);
        }
    }

    private String getRuntimeSource() {
        return runtimeSourceDelegate.getValue();
    }

    private static String readRuntimeSource() {
        try {
            ClassLoader classLoader = WebRuntime.class.getClassLoader();
            InputStream stream = classLoader == null
                    ? null
                    : classLoader.getResourceAsStream("com/torvalia/gtext/hook/web/runtime.js");
            // A missing resource throws IllegalArgumentException instead of yielding null.
            if (stream == null) {
                throw new IllegalArgumentException("GText web runtime resource is missing");
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            String result;
            try {
                result = TextStreamsKt.readText(reader);
            } catch (Throwable throwable) {
                CloseableKt.closeFinally(reader, throwable);
                throw throwable;
            }
            reader.close();
            return result;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
