/*
 * Sends a view click to GlobalRulesActivity.onBackClick when type is 0, and to getRule for any
 * other type, passing the activity stored in finishOnClick along with the clicked view.
 */
package com.torvalia.gtext.ui;

import android.view.View;

public final class GlobalRulesClickListener implements View.OnClickListener {
  public GlobalRulesActivity finishOnClick;
  public final int type;

  public GlobalRulesClickListener(int type) {
    this.type = type;
  }

  @Override
  public final void onClick(View v) {
    int caseIndex = this.type;
    switch (caseIndex) {
      case 0:
        GlobalRulesActivity activity = finishOnClick;
        GlobalRulesActivity.onBackClick(activity, v);
        break;
      default:
        GlobalRulesActivity activity2 = finishOnClick;
        GlobalRulesActivity.getRule(activity2, v);
        break;
    }
  }
}
