/*
 * Delivers the stored flag when run. Kind 0 passes it to AccessibilityRestorer.deliverResult with
 * owner as the callback; any other kind passes it to MainActivity.onRestoreResult.
 */
package com.torvalia.gtext.ui;

public final class BooleanRunnable implements Runnable {
  public final int kind;
  public boolean flag;
  public Object owner;

  public BooleanRunnable(int kind) {
    this.kind = kind;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        AccessibilityRestorer.deliverResult((f4.Function1) owner, flag);
        break;
      default:
        MainActivity.onRestoreResult((MainActivity) owner, flag);
        break;
    }
  }
}
