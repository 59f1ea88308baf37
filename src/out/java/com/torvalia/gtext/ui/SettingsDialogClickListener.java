/*
 * Handles a dialog button tied to an update. Kind 0 calls onOpenReleasePageClicked and any other
 * kind calls onDownloadApkClicked. Each receives the stored activity and UpdateInfo, plus the
 * dialog and the pressed button.
 */
package com.torvalia.gtext.ui;

import android.content.DialogInterface;

import com.torvalia.gtext.data.UpdateInfo;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
  public final int kind;
  public UpdateInfo info;
  public SettingsActivity activity;

  public SettingsDialogClickListener(int kind) {
    this.kind = kind;
  }

  @Override
  public final void onClick(DialogInterface d, int which) {
    switch (kind) {
      case 0:
        SettingsActivity.onOpenReleasePageClicked(activity, info, d, which);
        break;
      default:
        SettingsActivity.onDownloadApkClicked(activity, info, d, which);
        break;
    }
  }
}
