/*
 * Maps kinds onto single-value MainActivity handlers. Kinds 0 and 7 take an AppRule
 * (onDeleteRuleClick and openRuleList), kinds 1, 2, 4 and 6 take a Boolean, and kinds 3 and 5 take
 * a SaveResult. Any kind above 6, not only 7, reaches openRuleList. Each branch casts the value
 * without checking, so its runtime type must match the kind.
 */
package com.torvalia.gtext.ui;

import com.torvalia.gtext.data.AppRule;
import com.torvalia.gtext.data.SaveResult;

public final class MainActivityCallback implements f4.Function1 {
  public final int kind;
  public MainActivity activity;

  public MainActivityCallback(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object invoke(Object value) {
    switch (kind) {
      case 0:
        return MainActivity.onDeleteRuleClick(activity, (AppRule) value);
      case 1:
        return MainActivity.onRootChecked(activity, (Boolean) value);
      case 2:
        return MainActivity.onAutoRestore(activity, (Boolean) value);
      case 3:
        return MainActivity.onEnableResult(activity, (SaveResult) value);
      case 4:
        return MainActivity.onRootIntroNeeded(activity, (Boolean) value);
      case 5:
        return MainActivity.onRestoreDone(activity, (SaveResult) value);
      case 6:
        return MainActivity.onRestoreAttempt(activity, (Boolean) value);
      default:
        return MainActivity.openRuleList(activity, (AppRule) value);
    }
  }
}
