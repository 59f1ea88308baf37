/*
 * Produces a value on demand by applying the stored want flag to the host activity. processorName
 * 0, 1 and 2 call setDeepMode, setStatusBarIconVisible and snapshot on SettingsActivity, and any
 * other value calls transform on RuleListActivity. host is declared as f.m_2 and cast per branch,
 * so it must be the activity that branch names.
 */
package com.torvalia.gtext.ui;

public final class SettingsSupplier implements f4.a_2 {
  public f.m_2 host;
  public final int processorName;
  public boolean want;

  public SettingsSupplier(int processorName) {
    this.processorName = processorName;
  }

  @Override
  public final Object invoke() {
    int caseIndex = this.processorName;
    switch (caseIndex) {
      case 0:
        f.m_2 activity = host;
        boolean enabled = want;
        return SettingsActivity.call_setDeepMode((SettingsActivity) activity, enabled);
      case 1:
        f.m_2 activity2 = host;
        boolean enabled2 = want;
        return SettingsActivity.call_setStatusBarIconVisible((SettingsActivity) activity2, enabled2);
      case 2:
        f.m_2 activity3 = host;
        boolean enabled3 = want;
        return SettingsActivity.snapshot((SettingsActivity) activity3, enabled3);
      default:
        f.m_2 activity4 = host;
        boolean enabled4 = want;
        return RuleListActivity.transform((RuleListActivity) activity4, enabled4);
    }
  }
}
