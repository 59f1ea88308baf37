/*
 * Handles a dialog button press for a MainActivity. dialogTargetKind 0 forwards to disableRule,
 * and any other kind forwards to onCancelDisableRule; each receives the activity in dialogTarget
 * plus the dialog and the pressed button index.
 */
package com.torvalia.gtext.ui;

import android.content.DialogInterface;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
  public MainActivity dialogTarget;
  public final int dialogTargetKind;

  public MainDialogClickListener(int dialogTargetKind) {
    this.dialogTargetKind = dialogTargetKind;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    int caseIndex = this.dialogTargetKind;
    switch (caseIndex) {
      case 0:
        MainActivity mainActivity = dialogTarget;
        MainActivity.disableRule(mainActivity, dialog, which);
        break;
      default:
        MainActivity mainActivity2 = dialogTarget;
        MainActivity.onCancelDisableRule(mainActivity2, dialog, which);
        break;
    }
  }
}
