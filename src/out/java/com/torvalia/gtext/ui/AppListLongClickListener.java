/*
 * Forwards long presses to AppListAdapter.onItemLongClick and returns its result as whether the
 * press was consumed.
 */
package com.torvalia.gtext.ui;

import android.view.View;

public final class AppListLongClickListener implements View.OnLongClickListener {
  @Override
  public final boolean onLongClick(View v) {
    return AppListAdapter.onItemLongClick(v);
  }
}
