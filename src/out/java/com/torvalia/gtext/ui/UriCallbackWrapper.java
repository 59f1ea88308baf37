/*
 * Receives an activity result and routes it by kind. Kinds 0 and 1 expect a Uri chosen for backup
 * or restore and pass it to SettingsActivity. Any other kind passes the value as a
 * c.ActivityResult to MainActivity.handleActivityResult. A null Uri passes the cast unchanged.
 */
package com.torvalia.gtext.ui;

import android.net.Uri;

public final class UriCallbackWrapper implements c.ActivityResultCallback {
  public final int kind;
  public f.AppCompatActivity owner;

  public UriCallbackWrapper(int kind) {
    this.kind = kind;
  }

  @Override
  public final void onActivityResult(Object value) {
    switch (kind) {
      case 0:
        SettingsActivity.onBackupFileChosen((SettingsActivity) owner, (Uri) value);
        break;
      case 1:
        SettingsActivity.onRestoreFileSelected((SettingsActivity) owner, (Uri) value);
        break;
      default:
        MainActivity.handleActivityResult((MainActivity) owner, (c.ActivityResult) value);
        break;
    }
  }
}
