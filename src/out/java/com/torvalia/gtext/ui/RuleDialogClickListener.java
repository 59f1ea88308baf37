/*
 * Routes a dialog button press, with the dialog and button index, to one of four handlers chosen
 * by type, in GlobalRulesActivity, LongTextDialog, MainActivity or RuleListActivity. ownerActivity
 * is held as a plain Activity and ruleData as an Object, and each branch casts them to the types
 * its handler takes.
 */
package com.torvalia.gtext.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.torvalia.gtext.data.AppRule;
import com.torvalia.gtext.data.Rule;

public final class RuleDialogClickListener implements DialogInterface.OnClickListener {
  public Activity ownerActivity;
  public Object ruleData;
  public final int type;

  public RuleDialogClickListener(int type) {
    this.type = type;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // The required pairings are: type 0 a GlobalRulesActivity with a Rule, 1 any Activity with a
    // String, 2 a MainActivity with an AppRule, and other types a RuleListActivity with a Rule. A
    // mismatch throws ClassCastException on the click.
    int caseIndex = this.type;
    switch (caseIndex) {
      case 0:
        Activity activity = ownerActivity;
        GlobalRulesActivity globalRulesActivity = (GlobalRulesActivity) activity;
        GlobalRulesActivity.confirmAndDelete(globalRulesActivity, (Rule) ruleData, dialog, which);
        break;
      case 1:
        Activity activity2 = ownerActivity;
        LongTextDialog.showSearchImeIfOwnerActive(activity2, (String) ruleData, dialog, which);
        break;
      case 2:
        Activity activity3 = ownerActivity;
        MainActivity mainActivity = (MainActivity) activity3;
        MainActivity.deleteRule(mainActivity, (AppRule) ruleData, dialog, which);
        break;
      default:
        Activity activity4 = ownerActivity;
        RuleListActivity ruleListActivity = (RuleListActivity) activity4;
        RuleListActivity.confirmAndDelete(ruleListActivity, (Rule) ruleData, dialog, which);
        break;
    }
  }
}
