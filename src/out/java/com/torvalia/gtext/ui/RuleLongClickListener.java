/*
 * Delegates a long click to RuleAdapter.onRuleLongClick with the stored view holder and Rule; its
 * boolean result tells Android whether the long click was consumed.
 */
package com.torvalia.gtext.ui;

import android.view.View;

import com.torvalia.gtext.data.Rule;

public final class RuleLongClickListener implements View.OnLongClickListener {
  public RuleAdapter.ViewHolder copyAction;
  public Rule copyActionRule;

  @Override
  public final boolean onLongClick(View v) {
    return RuleAdapter.onRuleLongClick(copyAction, copyActionRule, v);
  }
}
