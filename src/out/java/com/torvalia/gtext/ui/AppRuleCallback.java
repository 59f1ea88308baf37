/*
 * Combines the held rule with the value given to invoke. Kind 0 calls MainActivity.isSamePackage
 * with another AppRule; any other kind calls addRuleIfAbsent with a List.
 */
package com.torvalia.gtext.ui;

import com.torvalia.gtext.data.AppRule;

import java.util.List;

public final class AppRuleCallback implements f4.Function1 {
  public final int kind;
  public AppRule rule;

  public AppRuleCallback(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object invoke(Object value) {
    switch (kind) {
      case 0:
        return MainActivity.isSamePackage(rule, (AppRule) value);
      default:
        return MainActivity.addRuleIfAbsent(rule, (List) value);
    }
  }
}
