/*
 * Runs one action on target, chosen by kind. Kind 0 calls LongTextDialog.dismissSafely, kind 1
 * SettingsActivity.onLauncherHideFinished, and kind 2 TextCaptureService.runInspectIfActive. Any
 * other kind passes target to UiWriteQueue.invokeAction. The target's class must fit the kind.
 */
package com.torvalia.gtext.ui;

public final class GenericRunnable implements Runnable {
  public final int kind;
  public Object target;

  public GenericRunnable(int kind) {
    this.kind = kind;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        LongTextDialog.dismissSafely((f.AlertDialog) target);
        break;
      case 1:
        SettingsActivity.onLauncherHideFinished((SettingsActivity) target);
        break;
      case 2:
        TextCaptureService.runInspectIfActive((TextCaptureService) target);
        break;
      default:
        UiWriteQueue.invokeAction((f4.Function0) target);
        break;
    }
  }
}
