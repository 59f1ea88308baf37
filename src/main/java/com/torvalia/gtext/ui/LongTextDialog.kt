package com.torvalia.gtext.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog

/**
 * Dialogs for texts too long for a plain message: the content scrolls. Every call builds fresh
 * views, so nothing is shared between two dialogs.
 */
object LongTextDialog {

    /**
     * Shows [body] under [title]. With [copyText] a "复制" button puts that text on the clipboard
     * and leaves the dialog open. With [closeDelayMs] above 0 the close button stays disabled and
     * counts down for that long, and the dialog cannot be dismissed before, so the text is read
     * first.
     */
    fun show(
        activity: Activity,
        title: String,
        body: String,
        copyText: String? = null,
        closeDelayMs: Long = 0L
    ) {
        val density = activity.resources.displayMetrics.density
        val textView = TextView(activity).apply {
            text = body
            textSize = 14f
            setLineSpacing(0f, 1.3f)
            setTextIsSelectable(true)
            val h = (20 * density).toInt()
            setPadding(h, (12 * density).toInt(), h, (8 * density).toInt())
        }
        val builder = AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(ScrollView(activity).apply { addView(textView) })
            .setPositiveButton("我知道了", null)
        if (copyText != null) builder.setNeutralButton("复制", null)
        val dialog = builder.create()

        dialog.setOnShowListener {
            if (copyText != null) {
                // Replacing the click listener keeps the dialog open after copying.
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener {
                    val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText(title, copyText))
                    Toast.makeText(activity, "已复制", Toast.LENGTH_SHORT).show()
                }
            }
            if (closeDelayMs > 0) {
                // Whole seconds, rounded up; the button is enabled when the count reaches 0.
                val btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                var remaining = ((closeDelayMs + 999) / 1000).toInt()
                btn.isEnabled = false
                btn.text = "我知道了（${remaining}s）"
                val handler = Handler(Looper.getMainLooper())
                val tick = object : Runnable {
                    override fun run() {
                        remaining--
                        if (remaining <= 0) {
                            btn.isEnabled = true
                            btn.text = "我知道了"
                            dialog.setCancelable(true)
                        } else {
                            btn.text = "我知道了（${remaining}s）"
                            handler.postDelayed(this, 1000L)
                        }
                    }
                }
                handler.postDelayed(tick, 1000L)
                dialog.setOnDismissListener { handler.removeCallbacks(tick) }
            }
        }
        if (closeDelayMs > 0) dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Shows [view] as the scrolling content. The "确定" button closes the dialog and then runs
     * [onConfirm]; [showCancel] adds a "取消" button that only closes it.
     */
    fun showCustom(
        activity: Activity,
        title: String,
        view: View,
        showCancel: Boolean = false,
        onConfirm: (() -> Unit)? = null
    ) {
        val builder = AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(ScrollView(activity).apply { addView(view) })
            .setPositiveButton("确定") { _, _ -> onConfirm?.invoke() }
        if (showCancel) builder.setNegativeButton("取消", null)
        builder.show()
    }
}
