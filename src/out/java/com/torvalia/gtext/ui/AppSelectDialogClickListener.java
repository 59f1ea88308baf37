/*
 * Routes a dialog button click to one of three static AppSelectActivity handlers, chosen by the
 * mode fixed at construction, and passes along the activity, the app and the dialog arguments. The
 * dialogTarget and selectedApp fields are assigned after construction and are read again on each
 * click, so reassigning them changes later clicks.
 */
package com.torvalia.gtext.ui;

import android.content.DialogInterface;

public final class AppSelectDialogClickListener implements DialogInterface.OnClickListener {
  public AppSelectActivity dialogTarget;
  public AppInfo selectedApp;
  public final int selectionMode;

  public AppSelectDialogClickListener(int selectionMode) {
    this.selectionMode = selectionMode;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    int caseIndex = this.selectionMode;
    switch (caseIndex) {
      case 0:
        AppSelectActivity activity = dialogTarget;
        AppInfo appInfo = selectedApp;
        AppSelectActivity.processDialogResult(activity, appInfo, dialog, which);
        break;
      case 1:
        AppSelectActivity activity2 = dialogTarget;
        AppInfo appInfo2 = selectedApp;
        AppSelectActivity.notifySelectionChanged(activity2, appInfo2, dialog, which);
        break;
      // Any mode other than 0 or 1, negatives included, lands here and reaches stream.
      default:
        AppSelectActivity activity3 = dialogTarget;
        AppInfo appInfo3 = selectedApp;
        AppSelectActivity.stream(activity3, appInfo3, dialog, which);
        break;
    }
  }
}
