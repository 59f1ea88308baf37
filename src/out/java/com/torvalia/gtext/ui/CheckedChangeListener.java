/*
 * Forwards a switch change to the adapter that owns the row. Kind 0 treats adapter and item as
 * AppListAdapter and AppRule and calls onRuleToggled. Any other kind treats them as RuleAdapter
 * and Rule and calls RuleAdapter.toggleEnabledHandler. Both fields are loosely typed, so stored
 * values that do not fit the kind throw ClassCastException.
 */
package com.torvalia.gtext.ui;

import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.torvalia.gtext.data.AppRule;
import com.torvalia.gtext.data.Rule;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
  public final int kind;
  public RecyclerView.Adapter adapter;
  public Object item;

  public CheckedChangeListener(int kind) {
    this.kind = kind;
  }

  @Override
  public final void onCheckedChanged(CompoundButton b, boolean checked) {
    switch (kind) {
      case 0:
        AppListAdapter.onRuleToggled((AppListAdapter) adapter, (AppRule) item, b, checked);
        break;
      default:
        RuleAdapter.toggleEnabledHandler((RuleAdapter) adapter, (Rule) item, b, checked);
        break;
    }
  }
}
