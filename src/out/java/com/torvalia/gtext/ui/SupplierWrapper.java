/*
 * Runs one of four activity tasks with the stored owner and argument and returns its result. Kind
 * 0 restores from a JSON string in SettingsActivity, kind 1 saves an AppInfo record in
 * AppSelectActivity, and kind 2 deletes an AppRule's rules in MainActivity. Any other kind saves a
 * LinkedHashMap in RuleListActivity. Both fields are cast per kind, so both must fit it.
 */
package com.torvalia.gtext.ui;

import com.torvalia.gtext.data.AppRule;

import java.util.LinkedHashMap;

public final class SupplierWrapper implements f4.Function0 {
  public final int kind;
  public f.AppCompatActivity owner;
  public Object argument;

  public SupplierWrapper(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object invoke() {
    switch (kind) {
      case 0:
        return SettingsActivity$restoreLauncher$1$1.restoreFromJson((SettingsActivity) owner, (String) argument);
      case 1:
        return AppSelectActivity.saveAppRecord((AppSelectActivity) owner, (AppInfo) argument);
      case 2:
        return MainActivity.deleteAppRules((MainActivity) owner, (AppRule) argument);
      default:
        return RuleListActivity.saveRuleMap((RuleListActivity) owner, (LinkedHashMap) argument);
    }
  }
}
