/*
 * Passes the received list, with listRef and rule, to GlobalRulesActivity.restoreRule when kind is
 * 0 and to RuleListActivity.updateRules otherwise; listRef must be assigned before invoke.
 */
package com.torvalia.gtext.ui

import com.torvalia.gtext.data.Rule

class RuleListCallback : f4.l_2 {
  @JvmField
  val kind : Int
  lateinit var listRef : kotlin.jvm.internal.n_2
  @JvmField
  var rule : Rule? = null
  constructor(kind : Int) {
    this.kind = kind
  }
  override fun invoke(value : Any?) : Any? {
    when (this.kind) {
      0 -> return GlobalRulesActivity.restoreRule(this.listRef, this.rule, value as List<out Any?>)
      else -> return RuleListActivity.updateRules(this.listRef, this.rule, value as List<out Any?>)
    }
  }
}
