/*
 * Handles settings dialog buttons with the held activity. Kind 0 calls onHideLauncherConfirmed,
 * kind 1 calls onOpenGithubClicked, and any other kind calls onHideLauncherDialogDismissed. The
 * dialog and which value pass through unchanged.
 */
package com.torvalia.gtext.ui;

import android.content.DialogInterface;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {
  public final int kind;
  public SettingsActivity activity;

  public SettingsDialogListener(int kind) {
    this.kind = kind;
  }

  @Override
  public final void onClick(DialogInterface d, int which) {
    switch (kind) {
      case 0:
        SettingsActivity.onHideLauncherConfirmed(activity, d, which);
        break;
      case 1:
        SettingsActivity.onOpenGithubClicked(activity, d, which);
        break;
      default:
        SettingsActivity.onHideLauncherDialogDismissed(activity, d, which);
        break;
    }
  }
}
