/*
 * Turns one value into a result by calling a static helper picked by resultType, spread across
 * AppSelectActivity, GlobalRulesActivity, MainActivity, RuleEdits, RuleListActivity and
 * UiWriteQueue. It keeps no state besides resultType. Each branch casts the value to the type its
 * helper takes, so callers must pair the type with its input: AppInfo for 0 and 1, SaveResult for
 * 2, 7 and 10, s3.d_2 for 3 and 4, Rule for 5, and List for 6, 8 and 9.
 */
package com.torvalia.gtext.ui;

import com.torvalia.gtext.data.Rule;
import com.torvalia.gtext.data.SaveResult;

import java.util.List;

public final class ResultMapper implements f4.l_2 {
  public final int resultType;

  public ResultMapper(int resultType) {
    this.resultType = resultType;
  }

  @Override
  public final Object invoke(Object value) {
    int caseIndex = this.resultType;
    switch (caseIndex) {
      case 0:
        AppInfo appInfo = (AppInfo) value;
        return AppSelectActivity.label(appInfo);
      case 1:
        AppInfo appInfo2 = (AppInfo) value;
        return AppSelectActivity.sortKeyOf(appInfo2);
      case 2:
        SaveResult saveResult = (SaveResult) value;
        return GlobalRulesActivity.onRulesSaved(saveResult);
      case 3:
        s3.d_2 textBuffer = (s3.d_2) value;
        return MainActivity.extractText(textBuffer);
      case 4:
        s3.d_2 textBuffer2 = (s3.d_2) value;
        return MainActivity.checkPermission(textBuffer2);
      case 5:
        Rule rule = (Rule) value;
        return RuleEdits.keyOf(rule);
      case 6:
        List list = (List) value;
        return RuleListActivity.extractRules(list);
      case 7:
        SaveResult saveResult2 = (SaveResult) value;
        return RuleListActivity.onRulesSaved(saveResult2);
      case 8:
        List list2 = (List) value;
        return RuleListActivity.onRulesLoaded(list2);
      case 9:
        List list3 = (List) value;
        return RuleListActivity.sortRules(list3);
      case 10:
        SaveResult saveResult3 = (SaveResult) value;
        return UiWriteQueue.onWriteResult(saveResult3);
      // resultType 11 and every other unmatched value take this branch.
      default:
        // Narrows the element to n4.q_2, or null when it is of another kind.
        w3.g element = (w3.g) value;
        return element instanceof n4.q_2 ? (n4.q_2) element : null;
    }
  }
}
