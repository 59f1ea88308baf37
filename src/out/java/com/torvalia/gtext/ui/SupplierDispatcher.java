/*
 * Produces a value on demand from dispatchSource through one of six static calls chosen by
 * dispatchType. dispatchSource is untyped and is cast in the branch: AppSelectActivity for 0,
 * GlobalRulesActivity for 1, RulesRepository for 2 (PauseTileService.isActive), RuleListActivity
 * for 3, SettingsActivity for 4, and TextCaptureService for 5 or any other value.
 */
package com.torvalia.gtext.ui;

import com.torvalia.gtext.data.RulesRepository;

public final class SupplierDispatcher implements f4.a_2 {
  public Object dispatchSource;
  public final int dispatchType;

  public SupplierDispatcher(int dispatchType) {
    this.dispatchType = dispatchType;
  }

  @Override
  public final Object invoke() {
    // The cast happens inside invoke, so a mismatched source fails only when the value is
    // requested.
    int caseIndex = this.dispatchType;
    switch (caseIndex) {
      case 0:
        AppSelectActivity appSelectActivity = (AppSelectActivity) dispatchSource;
        return AppSelectActivity.loadInstalledApps(appSelectActivity);
      case 1:
        GlobalRulesActivity globalRulesActivity = (GlobalRulesActivity) dispatchSource;
        return GlobalRulesActivity.applyLoadedRules(globalRulesActivity);
      case 2:
        RulesRepository rulesRepository = (RulesRepository) dispatchSource;
        return PauseTileService.isActive(rulesRepository);
      case 3:
        RuleListActivity ruleListActivity = (RuleListActivity) dispatchSource;
        return RuleListActivity.loadRules(ruleListActivity);
      case 4:
        SettingsActivity settingsActivity = (SettingsActivity) dispatchSource;
        return SettingsActivity.refreshSettings(settingsActivity);
      default:
        TextCaptureService textCaptureService = (TextCaptureService) dispatchSource;
        return TextCaptureService.captureTodaySingle(textCaptureService);
    }
  }
}
