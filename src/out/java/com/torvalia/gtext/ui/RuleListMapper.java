/*
 * Takes a List and passes it with the stored first and second rules to GlobalRulesActivity.commit
 * for type 0, or to RuleListActivity.replaceInList for any other type, and returns that call's
 * result. The rules keep their order, with first as the first argument.
 */
package com.torvalia.gtext.ui;

import com.torvalia.gtext.data.Rule;

import java.util.List;

public final class RuleListMapper implements f4.l_2 {
  public Rule first;
  public Rule second;
  public final int type;

  public RuleListMapper(int type) {
    this.type = type;
  }

  @Override
  public final Object invoke(Object value) {
    int caseIndex = this.type;
    switch (caseIndex) {
      case 0:
        List list = (List) value;
        Rule rule = first;
        Rule rule2 = second;
        return GlobalRulesActivity.commit(rule, rule2, list);
      default:
        List list2 = (List) value;
        Rule rule3 = first;
        Rule rule4 = second;
        return RuleListActivity.replaceInList(rule3, rule4, list2);
    }
  }
}
