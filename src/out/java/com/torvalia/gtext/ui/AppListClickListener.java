/*
 * Routes a view click by kind. Kind 0 passes owner as an AppListAdapter to onHeaderClick; any
 * other kind passes owner as an AppSelectActivity to onNavigateClick.
 */
package com.torvalia.gtext.ui;

import android.view.View;

public final class AppListClickListener implements View.OnClickListener {
  public final int kind;
  public Object owner;

  public AppListClickListener(int kind) {
    this.kind = kind;
  }

  @Override
  public final void onClick(View v) {
    switch (kind) {
      case 0:
        AppListAdapter.onHeaderClick((AppListAdapter) owner, v);
        break;
      default:
        AppSelectActivity.onNavigateClick((AppSelectActivity) owner, v);
        break;
    }
  }
}
