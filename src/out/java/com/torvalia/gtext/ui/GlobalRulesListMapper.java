/*
 * Takes a List and hands it, with the stored rebind flag and ruleToCheck, to the applyRuleToList
 * helper of GlobalRulesActivity for type 0 or of RuleListActivity for any other type, and returns
 * that helper's result. Both fields are read at invoke time.
 */
package com.torvalia.gtext.ui;

import com.torvalia.gtext.data.Rule;

import java.util.List;

public final class GlobalRulesListMapper implements f4.l_2 {
  public boolean rebind;
  public Rule ruleToCheck;
  public final int type;

  public GlobalRulesListMapper(int type) {
    this.type = type;
  }

  @Override
  public final Object invoke(Object value) {
    int caseIndex = this.type;
    switch (caseIndex) {
      case 0:
        List list = (List) value;
        boolean shouldRebind = rebind;
        return GlobalRulesActivity.applyRuleToList(shouldRebind, ruleToCheck, list);
      default:
        List list2 = (List) value;
        boolean shouldRebind2 = rebind;
        return RuleListActivity.applyRuleToList(shouldRebind2, ruleToCheck, list2);
    }
  }
}
