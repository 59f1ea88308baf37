/*
 * Forwards a two-argument call to finishEdit on GlobalRulesActivity for proxyType 0, or on
 * RuleListActivity for any other value. The stored currentRule goes first, then the Rule and
 * f4.l_2 received as arguments. proxyTarget is declared as f.m_2 and cast to the chosen activity,
 * so a target of the other activity type throws ClassCastException on invoke.
 */
package com.torvalia.gtext.ui;

import com.torvalia.gtext.data.Rule;

public final class RuleListPairInvoker implements f4.p_2 {
  public Rule currentRule;
  public f.m_2 proxyTarget;
  public final int proxyType;

  public RuleListPairInvoker(int proxyType) {
    this.proxyType = proxyType;
  }

  @Override
  public final Object invoke(Object a1, Object a2) {
    int caseIndex = this.proxyType;
    switch (caseIndex) {
      case 0:
        f.m_2 obj = proxyTarget;
        Rule rule = currentRule;
        GlobalRulesActivity activity = (GlobalRulesActivity) obj;
        Rule rule2 = (Rule) a1;
        f4.l_2 callback = (f4.l_2) a2;
        return GlobalRulesActivity.finishEdit(activity, rule, rule2, callback);
      default:
        f.m_2 obj2 = proxyTarget;
        Rule rule3 = currentRule;
        RuleListActivity ruleListActivity = (RuleListActivity) obj2;
        Rule rule4 = (Rule) a1;
        f4.l_2 callback2 = (f4.l_2) a2;
        return RuleListActivity.finishEdit(ruleListActivity, rule3, rule4, callback2);
    }
  }
}
