/*
 * Holds the editor's two text inputs, status view, two switches, toggle group and related values.
 * On each click it passes all of them, with the clicked view, to RuleEditorDialog.save.
 */
package com.torvalia.gtext.ui

import android.view.View
import android.widget.TextView
import com.torvalia.gtext.data.Rule
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.TextInputEditText

class RuleEditorSaveListener() : View.OnClickListener {
  lateinit var firstInput : TextInputEditText
  lateinit var secondInput : TextInputEditText
  lateinit var statusView : TextView
  lateinit var dialog : f.j_2
  lateinit var callback : f4.p_2
  @JvmField
  var ruleId : Long = 0L
  lateinit var firstSwitch : MaterialSwitch
  lateinit var secondSwitch : MaterialSwitch
  @JvmField
  var rule : Rule? = null
  lateinit var ref : kotlin.jvm.internal.m_2
  lateinit var toggleGroup : MaterialButtonToggleGroup
  lateinit var host : f.m_2
  /**
   * Every lateinit field must be assigned before a click, or reading it throws
   * UninitializedPropertyAccessException. ruleId stays 0 and rule stays null unless they are set.
   */
  override fun onClick(view : View?) {
    RuleEditorDialog.save(this.firstInput, this.secondInput, this.statusView, this.dialog, this.callback, this.ruleId, this.firstSwitch, this.secondSwitch, this.rule, this.ref, this.toggleGroup, this.host, view)
  }
}
