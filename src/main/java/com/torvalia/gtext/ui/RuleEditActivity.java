/*
 * Adds or edits one text replacement rule for the app named in the intent extras. onCreate reads
 * the packageName, appName, an optional ruleId and prefill texts, then wires the buttons to finish
 * or to saveRule. saveRule rejects empty trimmed input and rewrites the JSON array of app entries
 * stored under RulesRepository.KEY_APP_RULES, in shared preferences named after this package. With
 * a ruleId, the matching rule's texts are replaced; without one, a new rule is appended, and an
 * app entry is created when none exists. A successful save closes the activity.
 */
package com.torvalia.gtext.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.torvalia.gtext.R;
import com.torvalia.gtext.data.RulesRepository;
import com.torvalia.gtext.databinding.ActivityRuleEditBinding;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.text.StringsKt;

/**
 * 规则编辑 Activity，用于添加或编辑替换规则.
 */
public final class RuleEditActivity extends AppCompatActivity {
    private ActivityRuleEditBinding binding;
    private String packageName = "";
    private String appName = "";
    /**
     * Null means add mode; onCreate sets it from the ruleId extra, where -1 stands for absent.
     */
    private Long ruleId;

    private final void applyNightModeColors() {
        // Night mode gets light gray text, and day mode gets dark gray.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            this.binding.restartAppHintTextView.setTextColor(Color.LTGRAY);
            return;
        }
        this.binding.restartAppHintTextView.setTextColor(Color.DKGRAY);
    }

    private final void saveRule() {
        SharedPreferences sharedPreferences;
        // Both inputs are trimmed, so "  abc " is stored as "abc" and whitespace-only input counts
        // as empty.
        String originalText = StringsKt.trim(String.valueOf(this.binding.originalTextEditText.getText())).toString();
        String replacementText = StringsKt.trim(String.valueOf(this.binding.replacementTextEditText.getText())).toString();
        if (originalText.length() == 0) {
            Toast.makeText(this, R.string.please_enter_original_text, Toast.LENGTH_SHORT).show();
            return;
        }
        if (replacementText.length() == 0) {
            Toast.makeText(this, R.string.please_enter_replacement_text, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Newer Android releases reject MODE_WORLD_READABLE with a SecurityException. The
            // fallback opens the same file in private mode.
            try {
                sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_WORLD_READABLE);
            } catch (SecurityException unused) {
                sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            }
            // An absent key yields "[]", so the first save starts from an empty array of app
            // entries.
            String rulesJson = sharedPreferences.getString(RulesRepository.KEY_APP_RULES, "[]");
            // A stored null is treated the same as an empty array.
            if (rulesJson == null) {
                rulesJson = "[]";
            }
            JSONArray appsArray = new JSONArray(rulesJson);
            int length = appsArray.length();
            boolean found = false;
            for (int i = 0; i < length; i++) {
                JSONObject appObject = appsArray.getJSONObject(i);
                // Entries are matched by packageName, and the break below means only the first
                // matching entry is changed.
                if (appObject.getString("packageName").equals(this.packageName)) {
                    JSONArray rulesArray = appObject.getJSONArray("rules");
                    // Edit mode looks for the rule whose id equals ruleId. If none does, the rules
                    // array is left unchanged.
                    if (this.ruleId != null) {
                        int ruleCount = rulesArray.length();
                        for (int j = 0; j < ruleCount; j++) {
                            // ruleId is unboxed here for the primitive comparison with the stored
                            // long id.
                            if (rulesArray.getJSONObject(j).getLong("id") == this.ruleId) {
                                rulesArray.getJSONObject(j).put("originalText", originalText);
                                rulesArray.getJSONObject(j).put("replacementText", replacementText);
                                break;
                            }
                        }
                    } else {
                        JSONObject newRule = new JSONObject();
                        // The id is the current time in milliseconds, and it is what a later
                        // ruleId extra is compared against.
                        newRule.put("id", System.currentTimeMillis());
                        newRule.put("originalText", originalText);
                        newRule.put("replacementText", replacementText);
                        rulesArray.put(newRule);
                    }
                    found = true;
                    break;
                }
            }
            // No entry for this app yet: add one holding the new rule
            if (!found) {
                JSONObject newApp = new JSONObject();
                newApp.put("packageName", this.packageName);
                newApp.put("appName", this.appName);
                JSONArray newRules = new JSONArray();
                JSONObject firstRule = new JSONObject();
                firstRule.put("id", System.currentTimeMillis());
                firstRule.put("originalText", originalText);
                firstRule.put("replacementText", replacementText);
                newRules.put(firstRule);
                newApp.put("rules", newRules);
                appsArray.put(newApp);
            }
            // The whole array is serialized and replaces the old value. commit writes
            // synchronously, and its boolean result is not checked.
            sharedPreferences.edit().putString(RulesRepository.KEY_APP_RULES, appsArray.toString()).commit();
        } catch (Exception e) {
            Toast.makeText(this, "保存失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // Only reached when every step in the try completed.
        Toast.makeText(this, R.string.rule_saved, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.binding = ActivityRuleEditBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        String packageNameExtra = getIntent().getStringExtra("packageName");
        this.packageName = packageNameExtra != null ? packageNameExtra : "";
        String appNameExtra = getIntent().getStringExtra("appName");
        this.appName = appNameExtra != null ? appNameExtra : "";
        // A missing extra returns the -1 default. That gives a null ruleId, add mode and the
        // add_rule title.
        long ruleIdExtra = getIntent().getLongExtra("ruleId", -1L);
        this.ruleId = ruleIdExtra == -1L ? null : Long.valueOf(ruleIdExtra);
        String originalText = getIntent().getStringExtra("originalText");
        String replacementText = getIntent().getStringExtra("replacementText");
        setSupportActionBar(this.binding.toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(getString(this.ruleId != null ? R.string.edit_rule : R.string.add_rule));
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar's up arrow just finishes this activity rather than navigating to a parent.
        this.binding.toolbar.setNavigationOnClickListener(view -> finish());
        // Must run after binding is set, because it recolors a view from the binding.
        applyNightModeColors();
        // Prefill happens only when the extras are present, as when opening an existing rule;
        // otherwise the fields start empty.
        if (originalText != null) {
            this.binding.originalTextEditText.setText(originalText);
        }
        if (replacementText != null) {
            this.binding.replacementTextEditText.setText(replacementText);
        }
        this.binding.cancelButton.setOnClickListener(view -> finish());
        this.binding.saveButton.setOnClickListener(view -> saveRule());
    }
}
