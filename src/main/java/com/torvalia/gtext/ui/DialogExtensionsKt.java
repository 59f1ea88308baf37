package com.torvalia.gtext.ui;

import dialog.CompatDialog;
import dialog.CompatDialogBuilder;

public final class DialogExtensionsKt {
    /**
     * The returned dialog is already showing, and neither the back key nor a touch outside
     * dismisses it.
     */
    public static CompatDialog showNonCancelable(CompatDialogBuilder builder) {
        CompatDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
