/*
 * On dismiss, hands the stored Handler, the RuleEditorRunnable and the dismissed dialog to
 * RuleEditorDialog.processAndDismiss, which gets whatever those fields hold at that moment.
 */
package com.torvalia.gtext.ui;

import android.content.DialogInterface;
import android.os.Handler;

public final class RuleEditorDismissListener implements DialogInterface.OnDismissListener {
  public Handler uiHandler;
  public RuleEditorRunnable moveRunnable;

  @Override
  public final void onDismiss(DialogInterface dialog) {
    Handler handler = uiHandler;
    RuleEditorRunnable runnable = moveRunnable;
    RuleEditorDialog.processAndDismiss(handler, runnable, dialog);
  }
}
