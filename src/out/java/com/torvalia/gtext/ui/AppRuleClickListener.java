/*
 * Sends a click on an app row to AppListAdapter with the stored adapter and rule: kind 0 calls
 * onItemClick, and any other kind calls onItemButtonClick. Both fields must be set before the
 * first click.
 */
package com.torvalia.gtext.ui;

import android.view.View;

import com.torvalia.gtext.data.AppRule;

public final class AppRuleClickListener implements View.OnClickListener {
  public final int kind;
  public AppListAdapter adapter;
  public AppRule rule;

  public AppRuleClickListener(int kind) {
    this.kind = kind;
  }

  @Override
  public final void onClick(View v) {
    switch (kind) {
      case 0:
        AppListAdapter.onItemClick(adapter, rule, v);
        break;
      default:
        AppListAdapter.onItemButtonClick(adapter, rule, v);
        break;
    }
  }
}
