/*
 * Defers one of twelve static calls behind SnapshotSupplier and takes the call's only argument
 * from the untyped target field. Eleven selectors call GTextModule methods and the default calls
 * HookRuntime.webScriptFor. The selector is fixed at construction, while target is assigned
 * separately. The cast of target happens only inside invoke().
 */
package com.torvalia.gtext.hook;

import io.github.libxposed.api.XposedInterface;

import function.SnapshotSupplier;

// Task body chosen by selector; target is a Chain except in the default case.
public final class RuntimeTaskDispatcher implements SnapshotSupplier {
    public final int selector;
    public Object target;

    public RuntimeTaskDispatcher(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        // Selectors 0 to 10 need target to be an XposedInterface.Chain. Any other value, such as
        // 11, treats target as a HookRuntime and returns webScriptFor's result. Pairing a selector
        // with the wrong target type therefore throws ClassCastException when invoke() runs.
        return switch (selector) {
            case 0 -> GTextModule.runSystemSurfaceTextCallbackFirst((XposedInterface.Chain) target);
            case 1 -> GTextModule.runStringArraysCallback((XposedInterface.Chain) target);
            case 2 -> GTextModule.invokeTaroTextViewHook((XposedInterface.Chain) target);
            case 3 -> GTextModule.forwardStringArraysHook((XposedInterface.Chain) target);
            case 4 -> GTextModule.invokeTextViewHook((XposedInterface.Chain) target);
            case 5 -> GTextModule.runPagerAdapterCallback((XposedInterface.Chain) target);
            case 6 -> GTextModule.runSystemSurfaceTextCallbackSecond((XposedInterface.Chain) target);
            case 7 -> GTextModule.runStringCallback((XposedInterface.Chain) target);
            case 8 -> GTextModule.runTextViewCallback((XposedInterface.Chain) target);
            case 9 -> GTextModule.runTaroTextViewCallback((XposedInterface.Chain) target);
            case 10 -> GTextModule.forwardStringHook((XposedInterface.Chain) target);
            default -> HookRuntime.webScriptFor((HookRuntime) target);
        };
    }
}
