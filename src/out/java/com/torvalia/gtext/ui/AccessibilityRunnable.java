/*
 * Runs one AccessibilityRestorer background task with the held callback: kind 0 calls
 * restoreInBackground, and any other kind calls checkInBackground.
 */
package com.torvalia.gtext.ui;

public final class AccessibilityRunnable implements Runnable {
  public final int kind;
  public f4.Function1 callback;

  public AccessibilityRunnable(int kind) {
    this.kind = kind;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        AccessibilityRestorer.restoreInBackground(callback);
        break;
      default:
        AccessibilityRestorer.checkInBackground(callback);
        break;
    }
  }
}
