/*
 * Dispatches a dialog button click to an AppSelectActivity handler or to LongTextDialog, according
 * to kind. dialogConfig holds the activity for kinds 0 and 1, or an f4.l_2 value handed to
 * LongTextDialog.onConfirmClick for any other kind, and it is cast again on each click.
 */
package com.torvalia.gtext.ui;

import android.content.DialogInterface;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
  public Object dialogConfig;
  public final int kind;

  public DialogClickDispatcher(int kind) {
    this.kind = kind;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    int caseIndex = this.kind;
    switch (caseIndex) {
      case 0:
        AppSelectActivity appSelectActivity = (AppSelectActivity) dialogConfig;
        AppSelectActivity.proceedWithOriginal(appSelectActivity, dialog, which);
        break;
      case 1:
        AppSelectActivity appSelectActivity2 = (AppSelectActivity) dialogConfig;
        AppSelectActivity.applyRules(appSelectActivity2, dialog, which);
        break;
      default:
        f4.l_2 callback = (f4.l_2) dialogConfig;
        LongTextDialog.onConfirmClick(callback, dialog, which);
        break;
    }
  }
}
