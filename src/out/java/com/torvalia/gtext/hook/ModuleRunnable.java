/*
 * Defers one of three GTextModule static actions behind Runnable. The selector fixes which action
 * runs, and target supplies its single argument.
 */
package com.torvalia.gtext.hook;

import java.lang.ref.WeakReference;

// Action chosen by selector; target is a GTextModule or a WeakReference.
public final class ModuleRunnable implements Runnable {
    public final int selector;
    public Object target;

    public ModuleRunnable(int selector) {
        this.selector = selector;
    }

    @Override
    public final void run() {
        // Selectors 0 and 1 cast target to GTextModule, and any other value casts it to
        // WeakReference. A mismatched target therefore throws ClassCastException when run.
        switch (selector) {
            case 0 -> GTextModule.runPackageReadyAction((GTextModule) target);
            case 1 -> GTextModule.onConfigChangedListenerRegistered((GTextModule) target);
            default -> GTextModule.onWebEngineReleased((WeakReference) target);
        }
    }
}
