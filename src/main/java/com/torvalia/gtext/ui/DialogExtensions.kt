package com.torvalia.gtext.ui

import androidx.appcompat.app.AlertDialog

/**
 * The returned dialog is already showing, and neither the back key nor a touch outside
 * dismisses it.
 */
fun AlertDialog.Builder.showNonCancelable(): AlertDialog {
    val dialog = create()
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
    return dialog
}
