package com.torvalia.gtext.ui

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torvalia.gtext.R
import com.torvalia.gtext.data.Rule
import com.torvalia.gtext.data.SaveResult
import com.torvalia.gtext.databinding.DialogRuleEditBinding

/**
 * 新建/编辑规则对话框。The dialog closes only after a successful save; a refused input or a failed
 * save leaves it open with every edit in place and the reason shown under the fields.
 */
object RuleEditorDialog {

    /** Red as a color style; BackupCodec accepts "color:#" with 6 or 8 hex digits. */
    private const val STYLE_RED = "color:#FF0000"

    /**
     * existing is null for a new rule, which then gets a fresh id from Rule's default; an edit
     * keeps the existing id. conflictMessage receives the candidate and returns its hint or null.
     * onSave must call its second argument with the result on the main thread.
     */
    fun show(
        activity: Activity,
        existing: Rule?,
        prefillOriginal: String? = null,
        conflictMessage: (Rule) -> String?,
        onSave: (Rule, (SaveResult) -> Unit) -> Unit
    ) {
        val binding = DialogRuleEditBinding.inflate(activity.layoutInflater)
        val density = activity.resources.displayMetrics.density
        binding.originalEditText.setText(existing?.originalText ?: prefillOriginal.orEmpty())
        binding.replacementEditText.setText(existing?.replacementText.orEmpty())
        binding.regexSwitch.isChecked = existing?.isRegex == true
        binding.ignoreCaseSwitch.isChecked = existing?.ignoreCase == true

        val styles = linkedMapOf(
            binding.styleDefault.id to "",
            binding.styleBold.id to "bold",
            binding.styleItalic.id to "italic",
            binding.styleRed.id to STYLE_RED
        )
        // A stored style no button stands for (bold_italic, another color) checks none and is kept
        // unless the user picks a button.
        val currentStyle = existing?.style.orEmpty()
        styles.entries.firstOrNull { it.value == currentStyle }?.let { binding.styleToggleGroup.check(it.key) }

        // 冲突提示、输入错误和保存失败的原因都显示在这里
        val statusView = TextView(activity).apply {
            textSize = 13f
            visibility = View.GONE
            setPadding(0, (8 * density).toInt(), 0, 0)
        }
        binding.root.addView(statusView)
        fun status(text: String, isError: Boolean) {
            statusView.text = text
            statusView.setTextColor(activity.getColor(if (isError) R.color.error else R.color.text_secondary))
            statusView.visibility = View.VISIBLE
        }

        val dialog = AlertDialog.Builder(activity)
            .setTitle(if (existing == null) "添加规则" else "编辑规则")
            .setView(binding.root)
            .setPositiveButton("保存", null)
            .setNegativeButton(R.string.cancel, null)
            .showNonCancelable()
        val saveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // The conflict hint the user has already been shown; saving the same candidate again means
        // "仍然保存".
        var shownConflict: String? = null

        // Set after show so the click does not dismiss the dialog by itself.
        saveButton.setOnClickListener {
            val original = binding.originalEditText.text?.toString().orEmpty()
            val replacement = binding.replacementEditText.text?.toString().orEmpty()
            val isRegex = binding.regexSwitch.isChecked
            val ignoreCase = binding.ignoreCaseSwitch.isChecked
            if (original.isEmpty()) {
                status("原文不能为空", true)
                return@setOnClickListener
            }
            if (isRegex) {
                // Compiled as the replacement engine compiles it, so what passes here also runs.
                try {
                    Regex(original, if (ignoreCase) setOf(RegexOption.IGNORE_CASE) else emptySet())
                } catch (e: Exception) {
                    status("正则表达式无效：${e.message}", true)
                    return@setOnClickListener
                }
            }
            val style = styles[binding.styleToggleGroup.checkedButtonId] ?: currentStyle
            val candidate = existing?.copy(
                originalText = original,
                replacementText = replacement,
                isRegex = isRegex,
                ignoreCase = ignoreCase,
                style = style
            ) ?: Rule(
                originalText = original,
                replacementText = replacement,
                isRegex = isRegex,
                ignoreCase = ignoreCase,
                style = style
            )
            val conflict = conflictMessage(candidate)
            if (conflict != null && conflict != shownConflict) {
                shownConflict = conflict
                status("$conflict\n仍要保存请再次点击「保存」", false)
                return@setOnClickListener
            }
            // Disabled while the write is queued, so a second tap cannot save the rule twice.
            saveButton.isEnabled = false
            onSave(candidate) { result ->
                if (result.success) {
                    dialog.dismiss()
                } else {
                    saveButton.isEnabled = true
                    status(result.message, true)
                }
            }
        }
    }
}
