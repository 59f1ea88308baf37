package com.torvalia.gtext.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.torvalia.gtext.R;
import com.torvalia.gtext.databinding.ActivityRuleEditBinding;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * 规则编辑 Activity，用于添加或编辑替换规则.
 */
public final class RuleEditActivity extends AppCompatActivity {
    /**
     * Set in onCreate before any other method uses it, and any access before that point throws.
     */
    private ActivityRuleEditBinding binding;
    private String packageName = "";
    private String appName = "";
    /**
     * Null means a new rule is added; otherwise the stored rule with this id is edited.
     */
    private Long ruleId;

    private final void applyNightModeColors() {
        // 48 and 32 are Configuration.UI_MODE_NIGHT_MASK and UI_MODE_NIGHT_YES. Night mode gets
        // light gray 0xFFCCCCCC text, and day mode gets dark gray 0xFF444444.
        if ((getResources().getConfiguration().uiMode & 48) == 32) {
            ActivityRuleEditBinding activityRuleEditBinding = this.binding;
            if (activityRuleEditBinding != null) {
                activityRuleEditBinding.restartAppHintTextView.setTextColor(-3355444);
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }
        ActivityRuleEditBinding activityRuleEditBinding2 = this.binding;
        if (activityRuleEditBinding2 != null) {
            activityRuleEditBinding2.restartAppHintTextView.setTextColor(-12303292);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }

    private static final void onCreate$lambda$1(RuleEditActivity ruleEditActivity, View view) {
        ruleEditActivity.finish();
    }

    private static final void onCreate$lambda$2(RuleEditActivity ruleEditActivity, View view) {
        ruleEditActivity.finish();
    }

    private static final void onCreate$lambda$3(RuleEditActivity ruleEditActivity, View view) {
        ruleEditActivity.saveRule();
    }

    /**
     * Reads the stored list, changes it in memory and writes it back with one commit. An exception
     * before the commit leaves the stored value untouched.
     */
    private final void saveRule() {
        SharedPreferences sharedPreferences;
        ActivityRuleEditBinding activityRuleEditBinding = this.binding;
        if (activityRuleEditBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        String originalText = StringsKt.trim((CharSequence) String.valueOf(activityRuleEditBinding.originalTextEditText.getText())).toString();
        ActivityRuleEditBinding activityRuleEditBinding2 = this.binding;
        if (activityRuleEditBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        String replacementText = StringsKt.trim((CharSequence) String.valueOf(activityRuleEditBinding2.replacementTextEditText.getText())).toString();
        // Empty input stops here with a toast, and nothing is read or written.
        if (originalText.length() == 0) {
            Toast.makeText(this, R.string.please_enter_original_text, 0).show();
            return;
        }
        if (replacementText.length() == 0) {
            Toast.makeText(this, R.string.please_enter_replacement_text, 0).show();
            return;
        }
        try {
            // Mode 1 is MODE_WORLD_READABLE, which newer Android releases reject with a
            // SecurityException. The fallback opens the same file in private mode 0.
            try {
                sharedPreferences = getSharedPreferences(getPackageName(), 1);
            } catch (SecurityException unused) {
                sharedPreferences = getSharedPreferences(getPackageName(), 0);
            }
            // The stored form is an array of {packageName, appName, rules: [{id, originalText,
            // replacementText}]}. A missing key throws and ends the save.
            String rulesJson = sharedPreferences.getString("app_rules", "[]");
            if (rulesJson == null) {
                rulesJson = "[]";
            }
            JSONArray appsArray = new JSONArray(rulesJson);
            int length = appsArray.length();
            boolean found = false;
            for (int i = 0; i < length; i++) {
                JSONObject appObject = appsArray.getJSONObject(i);
                // Only the first entry for this package is changed, because the loop stops after
                // it.
                if (Intrinsics.areEqual(appObject.getString("packageName"), this.packageName)) {
                    JSONArray rulesArray = appObject.getJSONArray("rules");
                    if (this.ruleId != null) {
                        int ruleCount = rulesArray.length();
                        // Only the first rule with a matching id is updated. With no match, the
                        // rules are left as they were and the save goes on.
                        for (int j = 0; j < ruleCount; j++) {
                            long id = rulesArray.getJSONObject(j).getLong("id");
                            Long currentRuleId = this.ruleId;
                            if (currentRuleId != null && id == currentRuleId.longValue()) {
                                rulesArray.getJSONObject(j).put("originalText", originalText);
                                rulesArray.getJSONObject(j).put("replacementText", replacementText);
                                break;
                            }
                        }
                    } else {
                        JSONObject newRule = new JSONObject();
                        // Ids are the current time in milliseconds.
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
                // A new entry always gets a fresh id, even when ruleId was set.
                firstRule.put("id", System.currentTimeMillis());
                firstRule.put("originalText", originalText);
                firstRule.put("replacementText", replacementText);
                newRules.put(firstRule);
                newApp.put("rules", newRules);
                appsArray.put(newApp);
            }
            String updatedJson = appsArray.toString();
            Intrinsics.checkNotNullExpressionValue(updatedJson, "toString(...)");
            // commit writes synchronously, so the data is stored before the success toast and
            // finish.
            sharedPreferences.edit().putString("app_rules", updatedJson).commit();
        } catch (Exception e) {
            Toast.makeText(this, "保存失败: " + e.getMessage(), 0).show();
            return;
        }
        Toast.makeText(this, R.string.rule_saved, 0).show();
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActivityRuleEditBinding inflate = ActivityRuleEditBinding.inflate(getLayoutInflater());
        this.binding = inflate;
        if (inflate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        setContentView(inflate.getRoot());
        // Missing extras become empty strings, so these fields are never null.
        String stringExtra = getIntent().getStringExtra("packageName");
        if (stringExtra == null) {
            stringExtra = "";
        }
        this.packageName = stringExtra;
        String stringExtra2 = getIntent().getStringExtra("appName");
        if (stringExtra2 == null) {
            stringExtra2 = "";
        }
        this.appName = stringExtra2;
        // -1 marks "no rule id", so a stored rule whose id is -1 cannot be opened for editing.
        long longExtra = getIntent().getLongExtra("ruleId", -1L);
        this.ruleId = longExtra == -1L ? null : Long.valueOf(longExtra);
        String originalText = getIntent().getStringExtra("originalText");
        String replacementText = getIntent().getStringExtra("replacementText");
        ActivityRuleEditBinding activityRuleEditBinding = this.binding;
        if (activityRuleEditBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        setSupportActionBar(activityRuleEditBinding.toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(getString(this.ruleId != null ? R.string.edit_rule : R.string.add_rule));
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setDisplayHomeAsUpEnabled(true);
        }
        ActivityRuleEditBinding activityRuleEditBinding2 = this.binding;
        if (activityRuleEditBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // Both the toolbar back button and the cancel button close the screen without saving.
        activityRuleEditBinding2.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RuleEditActivity.onCreate$lambda$1(RuleEditActivity.this, view);
            }
        });
        // This needs binding, so it must come after the inflation above.
        applyNightModeColors();
        // The fields are prefilled only when the caller passed text; otherwise they keep the
        // layout's content.
        if (originalText != null) {
            ActivityRuleEditBinding activityRuleEditBinding3 = this.binding;
            if (activityRuleEditBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            activityRuleEditBinding3.originalTextEditText.setText(originalText);
        }
        if (replacementText != null) {
            ActivityRuleEditBinding activityRuleEditBinding4 = this.binding;
            if (activityRuleEditBinding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            activityRuleEditBinding4.replacementTextEditText.setText(replacementText);
        }
        ActivityRuleEditBinding activityRuleEditBinding5 = this.binding;
        if (activityRuleEditBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        activityRuleEditBinding5.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RuleEditActivity.onCreate$lambda$2(RuleEditActivity.this, view);
            }
        });
        ActivityRuleEditBinding activityRuleEditBinding6 = this.binding;
        if (activityRuleEditBinding6 != null) {
            activityRuleEditBinding6.saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    RuleEditActivity.onCreate$lambda$3(RuleEditActivity.this, view);
                }
            });
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }
}
