/*
 * Routes switch changes, with the button and its new state, to one of eight handlers by kind.
 * Kinds 0 to 6 treat owner as SettingsActivity: auto update, two hide-launcher handlers, launcher,
 * pause, toast and deep switches. Any other kind treats owner as AppSelectActivity and calls
 * onSystemAppsToggled. Since owner's declared type is broader than either activity, a kind paired
 * with the wrong activity throws ClassCastException on the first change.
 */
package com.torvalia.gtext.ui;

import android.widget.CompoundButton;

public final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
  public final int kind;
  public f.AppCompatActivity owner;

  public SettingsCheckListener(int kind) {
    this.kind = kind;
  }

  @Override
  public final void onCheckedChanged(CompoundButton b, boolean checked) {
    switch (kind) {
      case 0:
        SettingsActivity.onAutoUpdateSwitchChanged((SettingsActivity) owner, b, checked);
        break;
      case 1:
        SettingsActivity.onHideLauncherSwitchToggled((SettingsActivity) owner, b, checked);
        break;
      case 2:
        SettingsActivity.onHideLauncherSwitchReverted((SettingsActivity) owner, b, checked);
        break;
      case 3:
        SettingsActivity.onLauncherSwitchChanged((SettingsActivity) owner, b, checked);
        break;
      case 4:
        SettingsActivity.onPauseSwitchChanged((SettingsActivity) owner, b, checked);
        break;
      case 5:
        SettingsActivity.onToastSwitchChanged((SettingsActivity) owner, b, checked);
        break;
      case 6:
        SettingsActivity.onDeepSwitchChanged((SettingsActivity) owner, b, checked);
        break;
      default:
        AppSelectActivity.onSystemAppsToggled((AppSelectActivity) owner, b, checked);
        break;
    }
  }
}
