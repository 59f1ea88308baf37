/*
 * Turns clicks into SettingsActivity handler calls chosen by kind: backup, restore, update check
 * and hide-launcher rows for kinds 0 to 3, and back navigation for any other kind. The kind is
 * fixed at construction, but activity is read at click time, so it may be set after the listener
 * is created.
 */
package com.torvalia.gtext.ui;

import android.view.View;

public final class SettingsClickListener implements View.OnClickListener {
  public final int kind;
  public SettingsActivity activity;

  public SettingsClickListener(int kind) {
    this.kind = kind;
  }

  @Override
  public final void onClick(View v) {
    switch (kind) {
      case 0:
        SettingsActivity.onBackupRowClicked(activity, v);
        break;
      case 1:
        SettingsActivity.onRestoreRowClicked(activity, v);
        break;
      case 2:
        SettingsActivity.onCheckUpdateRowClicked(activity, v);
        break;
      case 3:
        SettingsActivity.onHideLauncherRowClicked(activity, v);
        break;
      default:
        SettingsActivity.onBackNavigationClicked(activity, v);
        break;
    }
  }
}
