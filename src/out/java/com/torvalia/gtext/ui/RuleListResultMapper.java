/*
 * Maps one value to the result of a RuleListActivity handler run on targetRuleListActivity,
 * picking the handler by the int stored in getBinding. Each branch casts the value to what its
 * handler takes: a Rule for 0 (indexOfRule), 1 (save) and 3 (onRuleEdited), a Boolean for 2
 * (toast), a SaveResult for 4 (toggle), and a DialogInterface for 5 (setOnDismissListener).
 */
package com.torvalia.gtext.ui;

import android.content.DialogInterface;

import com.torvalia.gtext.data.Rule;
import com.torvalia.gtext.data.SaveResult;

public final class RuleListResultMapper implements f4.l_2 {
  public RuleListActivity targetRuleListActivity;
  public final int getBinding;

  public RuleListResultMapper(int getBinding) {
    this.getBinding = getBinding;
  }

  @Override
  public final Object invoke(Object value) {
    int caseIndex = this.getBinding;
    switch (caseIndex) {
      case 0:
        Rule rule = (Rule) value;
        RuleListActivity activity = targetRuleListActivity;
        return RuleListActivity.indexOfRule(activity, rule);
      case 1:
        Rule rule2 = (Rule) value;
        RuleListActivity activity2 = targetRuleListActivity;
        return RuleListActivity.save(activity2, rule2);
      case 2:
        Boolean bool = (Boolean) value;
        RuleListActivity activity3 = targetRuleListActivity;
        return RuleListActivity.toast(activity3, bool);
      case 3:
        Rule rule3 = (Rule) value;
        RuleListActivity activity4 = targetRuleListActivity;
        return RuleListActivity.onRuleEdited(activity4, rule3);
      case 4:
        SaveResult saveResult = (SaveResult) value;
        RuleListActivity activity5 = targetRuleListActivity;
        return RuleListActivity.toggle(activity5, saveResult);
      case 5:
        DialogInterface dialogInterface = (DialogInterface) value;
        RuleListActivity activity6 = targetRuleListActivity;
        return RuleListActivity.setOnDismissListener(activity6, dialogInterface);
      // getBinding 6 and any other unmatched value reach onToggleChanged, so a non-Boolean value
      // here throws ClassCastException.
      default:
        Boolean bool2 = (Boolean) value;
        RuleListActivity activity7 = targetRuleListActivity;
        return RuleListActivity.onToggleChanged(activity7, bool2);
    }
  }
}
