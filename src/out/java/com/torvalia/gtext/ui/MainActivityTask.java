/*
 * Runs one of six MainActivity routines on the stored activity, so a single Runnable type can
 * serve several jobs. The int passed to the constructor, stored as initialStatusDelayMs, is used
 * here just to select the branch: 0 shows the initial status, 1 refreshes the status row, 2 checks
 * for an update, 3 toggles the search keyboard and 4 fires the update check request.
 */
package com.torvalia.gtext.ui;

public final class MainActivityTask implements Runnable {
  public final int initialStatusDelayMs;
  public MainActivity initialStatusDelayTask;

  public MainActivityTask(int initialStatusDelayMs) {
    this.initialStatusDelayMs = initialStatusDelayMs;
  }

  @Override
  public final void run() {
    int caseIndex = this.initialStatusDelayMs;
    switch (caseIndex) {
      case 0:
        MainActivity activity = initialStatusDelayTask;
        MainActivity.showInitialStatus(activity);
        break;
      case 1:
        MainActivity activity2 = initialStatusDelayTask;
        MainActivity.refreshStatusRowLater(activity2);
        break;
      case 2:
        MainActivity activity3 = initialStatusDelayTask;
        MainActivity.checkForUpdate(activity3);
        break;
      case 3:
        MainActivity activity4 = initialStatusDelayTask;
        MainActivity.toggleSearchKeyboard(activity4);
        break;
      case 4:
        MainActivity activity5 = initialStatusDelayTask;
        MainActivity.fireUpdateCheckRequest(activity5);
        break;
      // Value 5 and any other unmatched value hide the search keyboard.
      default:
        MainActivity activity6 = initialStatusDelayTask;
        MainActivity.hideSearchKeyboard(activity6);
        break;
    }
  }
}
