/*
 * Passes the received list, with listRef, stateRef and rule, to
 * GlobalRulesActivity.removeRuleFromList when kind is 0 and to RuleListActivity.onRuleLoaded
 * otherwise. Both lateinit references must be assigned before invoke is called.
 */
package com.torvalia.gtext.ui

import com.torvalia.gtext.data.Rule

class RuleListLoadCallback : f4.l_2 {
  constructor(kind : Int) {
    this.kind = kind
  }
  @JvmField
  val kind : Int
  lateinit var listRef : kotlin.jvm.internal.n_2
  lateinit var stateRef : kotlin.jvm.internal.p_2
  @JvmField
  var rule : Rule? = null
  override fun invoke(value : Any?) : Any? {
    when (this.kind) {
      0 -> return GlobalRulesActivity.removeRuleFromList(this.listRef, this.stateRef, this.rule, value as List<out Any?>)
      else -> return RuleListActivity.onRuleLoaded(this.listRef, this.stateRef, this.rule, value as List<out Any?>)
    }
  }
}
