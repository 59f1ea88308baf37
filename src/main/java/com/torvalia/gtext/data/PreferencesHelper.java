/*
 * Stores per-app text replacement rules as one JSON array string in SharedPreferences, and mirrors
 * the same string to rules.json in the app's external files directory. Every read parses the whole
 * array into AppRule objects that hold Rule lists. Every change (add, update or delete) reads the
 * full list, edits a copy and rewrites the entire array through saveAppRules. Only packageName,
 * appName and each rule's id, originalText and replacementText are written, so the other
 * constructor arguments are refilled with fixed values on each load.
 */
package com.torvalia.gtext.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.io.FilesKt;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首选项助理类，存储结构使用AppRule和Rule类和列表
 */
public final class PreferencesHelper {
    private static final String TAG = "GText";
    public static final String PREFS_NAME = "gtext_prefs";
    public static final String KEY_APP_RULES = "app_rules";
    public static final String RULES_FILE = "rules.json";
    
    // ContentProvider URI
    private static final Uri CONTENT_URI = Uri.parse("content://com.torvalia.gtext.rules/rules");

    /**
     * Static holder that gives callers CONTENT_URI through Companion.getCONTENT_URI(); its string
     * equals the one RulesProvider builds from its authority and path.
     */
    public static final Companion Companion = new Companion();
    
    private final SharedPreferences prefs;
    private final Context context;

    public PreferencesHelper(@NonNull Context context) {
        this.context = context;
        // 先尝试 MODE_WORLD_READABLE，不允许时回退到 MODE_PRIVATE
        SharedPreferences sharedPrefs;
        // When the platform rejects world-readable mode, getSharedPreferences throws
        // SecurityException and the private file of the same name is used instead, so prefs is
        // assigned exactly once on either path.
        try {
            sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_WORLD_READABLE);
        } catch (SecurityException e) {
            sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        prefs = sharedPrefs;
    }
    
    /**
     * 获取外部存储的规则文件
     */
    private File getExternalRulesFile() {
        // getExternalFilesDir can return null, for example when external storage is unavailable;
        // the File constructor then treats RULES_FILE as a plain relative path.
        File externalDir = context.getExternalFilesDir(null);
        return new File(externalDir, RULES_FILE);
    }
    
    /**
     * 保存规则到外部文件
     */
    private void saveRulesToExternalFile(String rulesJson) {
        // Any failure while writing the mirror file is swallowed, so it never undoes or interrupts
        // the SharedPreferences write that saveAppRules has already committed.
        try {
            File rulesFile = getExternalRulesFile();
            // 使用 FilesKt 的方法保存文件
            FilesKt.writeText(rulesFile, rulesJson, StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
    }
    
    /**
     * 获取所有app的规则列表
     */
    @NonNull
    public List<AppRule> getAllAppRules() throws JSONException {
        // A missing key yields "[]", so with nothing saved the result is an empty list; malformed
        // JSON or a missing field throws JSONException to the caller instead.
        String rulesJson = prefs.getString(KEY_APP_RULES, "[]");
        if (rulesJson == null) {
            rulesJson = "[]";
        }
        JSONArray appRulesArray = new JSONArray(rulesJson);
        List<AppRule> appRules = new ArrayList<>();
        for (int i = 0; i < appRulesArray.length(); i++) {
            JSONObject appRuleObj = appRulesArray.getJSONObject(i);
            String packageName = appRuleObj.getString("packageName");
            String appName = appRuleObj.getString("appName");
            JSONArray rulesArray = appRuleObj.getJSONArray("rules");
            List<Rule> rules = new ArrayList<>();
            for (int j = 0; j < rulesArray.length(); j++) {
                JSONObject ruleObj = rulesArray.getJSONObject(j);
                // Only id and the two texts are stored, so the remaining Rule arguments get the
                // same fixed values on every load; any other values set before a save are lost
                // after reloading.
                rules.add(new Rule(
                    ruleObj.getLong("id"),
                    ruleObj.getString("originalText"),
                    ruleObj.getString("replacementText"),
                    false, false, true, ""
                ));
            }
            // The last two AppRule arguments are likewise rebuilt, with a fresh empty
            // LinkedHashMap for each app.
            appRules.add(new AppRule(
                packageName,
                appName,
                rules,
                true, new LinkedHashMap<>()
            ));
        }
        return appRules;
    }

    /**
     * 获取指定package的规则列表
     */
    @Nullable
    public AppRule getAppRule(@NonNull String packageName) throws JSONException {
        // Reparses the whole stored array on each call and returns the first entry whose
        // packageName matches exactly, or null if none does.
        List<AppRule> allRules = getAllAppRules();
        for (AppRule appRule : allRules) {
            if (appRule.getPackageName().equals(packageName)) {
                return appRule;
            }
        }
        return null;
    }

    /**
     * 获取指定package的规则Map
     */
    @NonNull
    public Map<String, String> getRulesForPackage(@NonNull String packageName) throws JSONException {
        AppRule appRule = getAppRule(packageName);
        if (appRule == null) {
            return Collections.emptyMap();
        }
        List<Rule> rules = appRule.getRules();
        // LinkedHashMap keeps the stored rule order; when two rules share an originalText the
        // later replacement wins, e.g. rules [a->b, a->c] give {a=c}.
        Map<String, String> result = new LinkedHashMap<>();
        for (Rule rule : rules) {
            result.put(rule.getOriginalText(), rule.getReplacementText());
        }
        return result;
    }

    /**
     * 保存所有app的规则
     */
    public void saveAppRules(@NonNull List<AppRule> appRules) throws JSONException {
        JSONArray appRulesArray = new JSONArray();
        for (AppRule appRule : appRules) {
            JSONObject appRuleObj = new JSONObject();
            appRuleObj.put("packageName", appRule.getPackageName());
            appRuleObj.put("appName", appRule.getAppName());
            JSONArray rulesArray = new JSONArray();
            for (Rule rule : appRule.getRules()) {
                JSONObject ruleObj = new JSONObject();
                ruleObj.put("id", rule.getId());
                ruleObj.put("originalText", rule.getOriginalText());
                ruleObj.put("replacementText", rule.getReplacementText());
                rulesArray.put(ruleObj);
            }
            appRuleObj.put("rules", rulesArray);
            appRulesArray.put(appRuleObj);
        }
        String rulesJson = appRulesArray.toString();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_APP_RULES, rulesJson);
        // commit() writes synchronously, so a getAllAppRules call made right after this sees the
        // new JSON; its boolean success result is not checked.
        editor.commit();
        // 同时保存到外部文件（无论提交是否成功）
        saveRulesToExternalFile(rulesJson);
    }

    /**
     * 添加单个app规则
     */
    public void addAppRule(@NonNull AppRule appRule) throws JSONException {
        List<AppRule> allRules = getAllAppRules();
        List<AppRule> rules = new ArrayList<>(allRules);
        // Dropping every existing entry for this package before appending leaves exactly one entry
        // for it, and a replaced app moves to the end of the list.
        rules.removeIf(r -> r.getPackageName().equals(appRule.getPackageName()));
        rules.add(appRule);
        saveAppRules(rules);
    }

    /**
     * 更新指定app的规则列表
     */
    public void updateAppRule(@NonNull String packageName, @NonNull List<Rule> rules) throws JSONException {
        List<AppRule> allRules = getAllAppRules();
        List<AppRule> updatedRules = new ArrayList<>(allRules);
        // Mutates the Rule list inside the freshly parsed AppRule, which getAllAppRules built as
        // an ArrayList, then saves and stops at the first match; when no package matches, nothing
        // is written and no new entry is created.
        for (AppRule appRule : updatedRules) {
            if (appRule.getPackageName().equals(packageName)) {
                appRule.getRules().clear();
                appRule.getRules().addAll(rules);
                saveAppRules(updatedRules);
                break;
            }
        }
    }

    /**
     * 删除指定app的规则列表
     */
    public void deleteAppRule(@NonNull String packageName) throws JSONException {
        List<AppRule> allRules = getAllAppRules();
        List<AppRule> rules = new ArrayList<>(allRules);
        // Removes all entries for the package and rewrites the array even when nothing matched.
        rules.removeIf(r -> r.getPackageName().equals(packageName));
        saveAppRules(rules);
    }

    public static final class Companion {
        private Companion() {}

        public final Uri getCONTENT_URI() {
            return PreferencesHelper.CONTENT_URI;
        }
    }
}
