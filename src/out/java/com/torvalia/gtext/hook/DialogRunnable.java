/*
 * Defers one UI action behind Runnable, together with a width and a height. Selector 0 calls
 * GTextModule.showActivationToastNow, and any other value calls LongTextDialog.adjustWindowLayout.
 */
package com.torvalia.gtext.hook;

import android.view.Window;

import com.torvalia.gtext.ui.LongTextDialog;

import java.lang.reflect.Method;

// Action chosen by selector; target is a Method or a Window.
public final class DialogRunnable implements Runnable {
    public final int selector;
    public int width;
    public int height;
    public Object target;

    public DialogRunnable(int selector) {
        this.selector = selector;
    }

    @Override
    public final void run() {
        // target is cast only when run, so a target of the wrong type for the selector throws
        // ClassCastException at that point. A width or height that was never set is passed as 0.
        switch (selector) {
            case 0 -> GTextModule.showActivationToastNow((Method) target, width, height);
            default -> LongTextDialog.adjustWindowLayout((Window) target, width, height);
        }
    }
}
