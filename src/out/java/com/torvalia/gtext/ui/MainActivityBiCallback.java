/*
 * Forwards two values to the held MainActivity. Kind 0 passes an AppRule and a Boolean to
 * onAppToggled. Any other kind passes an UpdateInfo and a String to onUpdateResult.
 */
package com.torvalia.gtext.ui;

import com.torvalia.gtext.data.AppRule;
import com.torvalia.gtext.data.UpdateInfo;

public final class MainActivityBiCallback implements f4.Function2 {
  public final int kind;
  public MainActivity activity;

  public MainActivityBiCallback(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object invoke(Object v1, Object v2) {
    switch (kind) {
      case 0:
        return MainActivity.onAppToggled(activity, (AppRule) v1, (Boolean) v2);
      default:
        return MainActivity.onUpdateResult(activity, (UpdateInfo) v1, (String) v2);
    }
  }
}
