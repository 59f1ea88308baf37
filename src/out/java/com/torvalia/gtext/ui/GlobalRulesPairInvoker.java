/*
 * Takes a Rule and a Boolean as its two arguments and forwards them, with proxyTarget cast to the
 * matching activity, to GlobalRulesActivity.applyRuleUpdate for proxyType 0 or to
 * RuleListActivity.updateOnMainThread otherwise.
 */
package com.torvalia.gtext.ui;

import com.torvalia.gtext.data.Rule;

public final class GlobalRulesPairInvoker implements f4.p_2 {
  public f.m_2 proxyTarget;
  public final int proxyType;

  public GlobalRulesPairInvoker(int proxyType) {
    this.proxyType = proxyType;
  }

  @Override
  public final Object invoke(Object a1, Object a2) {
    int caseIndex = this.proxyType;
    switch (caseIndex) {
      case 0:
        f.m_2 obj = proxyTarget;
        // The cast throws on invoke if proxyTarget is not a GlobalRulesActivity.
        GlobalRulesActivity activity = (GlobalRulesActivity) obj;
        Rule rule = (Rule) a1;
        Boolean bool = (Boolean) a2;
        return GlobalRulesActivity.applyRuleUpdate(activity, rule, bool);
      default:
        f.m_2 obj2 = proxyTarget;
        return RuleListActivity.updateOnMainThread((RuleListActivity) obj2, (Rule) a1, (Boolean) a2);
    }
  }
}
