/*
 * Delivers a SaveResult to a static handler picked by kind: 0 goes to
 * GlobalRulesActivity.onDeleteSaved, 1 to RuleEditorDialog.onSaved, 2 to
 * RuleListActivity.onSaveResult, and any other value to RuleListActivity.onRuleSaved.
 */
package com.torvalia.gtext.ui

import android.widget.TextView
import com.torvalia.gtext.data.SaveResult

class SaveResultCallback : f4.l_2 {
  @JvmField
  val kind : Int
  @JvmField
  var first : Any? = null
  @JvmField
  var second : Any? = null
  @JvmField
  var third : Any? = null
  constructor(kind : Int) {
    this.kind = kind
  }
  /**
   * What first, second and third must hold depends on kind. Each cast throws on null or on a
   * mismatched type, and the cast of value does too.
   */
  override fun invoke(value : Any?) : Any? {
    when (this.kind) {
      0 -> return GlobalRulesActivity.onDeleteSaved(this.first as kotlin.jvm.internal.p_2, this.second as GlobalRulesActivity, this.third as kotlin.jvm.internal.n_2, value as SaveResult)
      1 -> return RuleEditorDialog.onSaved(this.first as f.m_2, this.second as f.j_2, this.third as TextView, value as SaveResult)
      2 -> return RuleListActivity.onSaveResult(this.first as RuleListActivity, this.second as String, this.third as f4.l_2, value as SaveResult)
      else -> return RuleListActivity.onRuleSaved(this.first as kotlin.jvm.internal.p_2, this.second as RuleListActivity, this.third as kotlin.jvm.internal.n_2, value as SaveResult)
    }
  }
}
