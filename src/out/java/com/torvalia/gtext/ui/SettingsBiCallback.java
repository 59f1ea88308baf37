/*
 * Forwards an update check result, an UpdateInfo and a String, to
 * SettingsActivity.onUpdateCheckResult together with the stored id.
 */
package com.torvalia.gtext.ui;

import com.torvalia.gtext.data.UpdateInfo;

public final class SettingsBiCallback implements f4.Function2 {
  public long id;
  public SettingsActivity activity;

  @Override
  public final Object invoke(Object value, Object value2) {
    return SettingsActivity.onUpdateCheckResult(activity, id, (UpdateInfo) value, (String) value2);
  }
}
