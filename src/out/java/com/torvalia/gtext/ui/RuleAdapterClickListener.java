/*
 * On a view click, passes the stored RuleAdapter and Rule to RuleAdapter.initViews when type is 0,
 * and to RuleAdapter.rebind for any other type. Both fields are read at click time, so they can be
 * reassigned after the listener is attached.
 */
package com.torvalia.gtext.ui;

import android.view.View;

import com.torvalia.gtext.data.Rule;

public final class RuleAdapterClickListener implements View.OnClickListener {
  public RuleAdapter editActionTarget;
  public Rule editActionRule;
  public final int type;

  public RuleAdapterClickListener(int type) {
    this.type = type;
  }

  @Override
  public final void onClick(View v) {
    int caseIndex = this.type;
    switch (caseIndex) {
      case 0:
        RuleAdapter adapter = editActionTarget;
        Rule rule = editActionRule;
        RuleAdapter.initViews(adapter, rule, v);
        break;
      default:
        RuleAdapter adapter2 = editActionTarget;
        Rule rule2 = editActionRule;
        RuleAdapter.rebind(adapter2, rule2, v);
        break;
    }
  }
}
