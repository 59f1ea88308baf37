/*
 * Passes the list given to invoke, together with the stored id and key, to a moveRuleBefore
 * helper. Kind 0 uses the GlobalRulesActivity one; any other kind uses the RuleListActivity one.
 */
package com.torvalia.gtext.ui;

import java.util.List;

public final class ListCallback implements f4.Function1 {
  public final int kind;

  public long id;
  public Long key;

  public ListCallback(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object invoke(Object value) {
    switch (kind) {
      case 0:
        return GlobalRulesActivity$onCreate$5.moveRuleBefore(id, key, (List) value);
      default:
        return RuleListActivity$onCreate$touchHelper$1.moveRuleBefore(id, key, (List) value);
    }
  }
}
