/*
 * Dispatches view clicks to one of five MainActivity handlers by kind: onChannelClick,
 * onCaptureClick, onRootClick and onAppSelectClick for kinds 0 to 3, and openSettings for any
 * other kind. The activity field is read at click time, so it must be set before the first click.
 */
package com.torvalia.gtext.ui;

import android.view.View;

public final class MainClickListener implements View.OnClickListener {
  public final int kind;
  public MainActivity activity;

  public MainClickListener(int kind) {
    this.kind = kind;
  }

  @Override
  public final void onClick(View v) {
    switch (kind) {
      case 0:
        MainActivity.onChannelClick(activity, v);
        break;
      case 1:
        MainActivity.onCaptureClick(activity, v);
        break;
      case 2:
        MainActivity.onRootClick(activity, v);
        break;
      case 3:
        MainActivity.onAppSelectClick(activity, v);
        break;
      default:
        MainActivity.openSettings(activity, v);
        break;
    }
  }
}
