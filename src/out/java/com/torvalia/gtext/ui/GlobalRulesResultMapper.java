/*
 * Maps a Rule to the result of a GlobalRulesActivity handler: onRuleClick for type 0, onRuleCopy
 * for type 1, and onRuleDelete for any other type.
 */
package com.torvalia.gtext.ui;

import com.torvalia.gtext.data.Rule;

public final class GlobalRulesResultMapper implements f4.l_2 {
  public GlobalRulesActivity finishOnClick;
  public final int type;

  public GlobalRulesResultMapper(int type) {
    this.type = type;
  }

  @Override
  public final Object invoke(Object value) {
    int caseIndex = this.type;
    // The activity is read and the value cast to Rule before branching, so a non-Rule value fails
    // for every type.
    GlobalRulesActivity activity = finishOnClick;
    Rule rule = (Rule) value;
    switch (caseIndex) {
      case 0:
        return GlobalRulesActivity.onRuleClick(activity, rule);
      case 1:
        return GlobalRulesActivity.onRuleCopy(activity, rule);
      default:
        return GlobalRulesActivity.onRuleDelete(activity, rule);
    }
  }
}
