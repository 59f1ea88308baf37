/*
 * Turns a view click into RuleListActivity.onAddRuleClick when targetType is 0, or into
 * onSaveClick for any other value. Either call runs on the activity stored in ruleListTarget,
 * which is passed through as it is, null included.
 */
package com.torvalia.gtext.ui;

import android.view.View;

public final class RuleListClickListener implements View.OnClickListener {
  public RuleListActivity ruleListTarget;
  public final int targetType;

  public RuleListClickListener(int targetType) {
    this.targetType = targetType;
  }

  @Override
  public final void onClick(View v) {
    int caseIndex = this.targetType;
    switch (caseIndex) {
      case 0:
        RuleListActivity ruleListActivity = ruleListTarget;
        RuleListActivity.onAddRuleClick(ruleListActivity, v);
        break;
      default:
        RuleListActivity ruleListActivity2 = ruleListTarget;
        RuleListActivity.onSaveClick(ruleListActivity2, v);
        break;
    }
  }
}
