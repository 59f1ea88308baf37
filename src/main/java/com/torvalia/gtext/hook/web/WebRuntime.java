package com.torvalia.gtext.hook.web;

import androidx.fragment.app.r_2;

import com.torvalia.gtext.core.EngineRule;
import com.torvalia.gtext.core.EngineSupplier;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import lang.LazyValue;

import org.json.JSONArray;
import org.json.JSONObject;

import streams.ConfigFileReader;

import text.StringReplacer;
import text.TextCharsets;

import util.LazyFactory;

/// Builds the Web runtime script from rule snapshots.
public final class WebRuntime {
    /**
     * The trailing null keeps the template valid JavaScript before substitution. The whole token,
     * comment and null together, is replaced by the snapshot object.
     */
    private static final String SNAPSHOT_TOKEN = "/*__GTEXT_SNAPSHOT__*/null";
    private static final LazyValue runtimeSourceDelegate = LazyFactory.create(new EngineSupplier(2));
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
            // active is false when the switch is off and also when the rule list is empty, even if
            // the switch is on.
            snapshot.put("active", enabled && !rules.isEmpty());
            snapshot.put("rules", jsonRules);

            // U+2028 and U+2029 are allowed raw in JSON but end lines in JavaScript string
            // literals before ES2019. Escaping them keeps the embedded snapshot parseable on older
            // engines.
            String encoded = snapshot.toString()
                    .replace("\u2028", "\\u2028")
                    .replace("\u2029", "\\u2029");
            // Every occurrence of the token in the cached template receives the same encoded
            // snapshot.
            return StringReplacer.replace(getRuntimeSource(), SNAPSHOT_TOKEN, encoded);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private String getRuntimeSource() {
        return (String) runtimeSourceDelegate.getValue();
    }

    private static String readRuntimeSource() {
        try {
            ClassLoader classLoader = WebRuntime.class.getClassLoader();
            InputStream stream = classLoader == null
                    ? null
                    : classLoader.getResourceAsStream("com/torvalia/gtext/hook/web/runtime.js");
            // A missing resource is logged and yields null instead of throwing.
            if (stream == null) {
                r_2.w("GText web runtime resource is missing");
                return null;
            }

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(stream, TextCharsets.DEFAULT),
                    8192
            );
            String result;
            try {
                result = ConfigFileReader.readText(reader);
            } catch (Throwable throwable) {
                ConfigFileReader.closeFinally(reader, throwable);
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
