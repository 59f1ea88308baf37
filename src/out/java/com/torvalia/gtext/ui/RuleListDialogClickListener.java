/*
 * Forwards a dialog button press, with the dialog and button index, to a RuleListActivity handler
 * on the activity in deleteDialogTarget. Type 0 calls cancelAutoDismiss, 1 calls appendLog and 2
 * calls snapshot.
 */
package com.torvalia.gtext.ui;

import android.content.DialogInterface;

public final class RuleListDialogClickListener implements DialogInterface.OnClickListener {
  public RuleListActivity deleteDialogTarget;
  public final int type;

  public RuleListDialogClickListener(int type) {
    this.type = type;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    int caseIndex = this.type;
    switch (caseIndex) {
      case 0:
        RuleListActivity ruleListActivity = deleteDialogTarget;
        RuleListActivity.cancelAutoDismiss(ruleListActivity, dialog, which);
        break;
      case 1:
        RuleListActivity ruleListActivity2 = deleteDialogTarget;
        RuleListActivity.appendLog(ruleListActivity2, dialog, which);
        break;
      case 2:
        RuleListActivity ruleListActivity3 = deleteDialogTarget;
        RuleListActivity.snapshot(ruleListActivity3, dialog, which);
        break;
      // Because this is the default branch, any type outside 0 to 2, negative or large, also
      // reaches onDeleteDialogClick.
      default:
        RuleListActivity ruleListActivity4 = deleteDialogTarget;
        RuleListActivity.onDeleteDialogClick(ruleListActivity4, dialog, which);
        break;
    }
  }
}
