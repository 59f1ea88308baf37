/*
 * Routes a view click to one of three static handlers by kind: 0, 1, or any other value. The
 * fields first, second and third must already hold that handler's argument types, because each
 * cast throws on null or on a mismatched type.
 */
package com.torvalia.gtext.ui

import android.os.Handler
import android.view.View
import com.torvalia.gtext.data.Rule

class ClickDispatcher2 : View.OnClickListener {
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
  override fun onClick(view : View?) {
    when (this.kind) {
      0 -> GlobalRulesActivity.onUndoClick(this.first as GlobalRulesActivity, this.second as kotlin.jvm.internal.n_2, this.third as Rule, view)
      1 -> MainActivity.onRootIntroTick(this.first as Handler, this.second as `MainActivity$showRootIntroDialog$1$tick$1`, this.third as f.j_2, view)
      else -> RuleListActivity.deleteRule(this.first as RuleListActivity, this.second as kotlin.jvm.internal.n_2, this.third as Rule, view)
    }
  }
}
