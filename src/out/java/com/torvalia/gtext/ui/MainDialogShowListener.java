/*
 * When the dialog is shown, passes it with the stored calcItem to MainActivity.onDialogShow.
 */
package com.torvalia.gtext.ui;

import android.content.DialogInterface;

public final class MainDialogShowListener implements DialogInterface.OnShowListener {
  public f.j_2 calcItem;

  @Override
  public final void onShow(DialogInterface dialog) {
    f.j_2 obj = calcItem;
    MainActivity.onDialogShow(obj, dialog);
  }
}
