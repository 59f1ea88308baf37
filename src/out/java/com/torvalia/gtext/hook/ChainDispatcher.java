/*
 * Provides a single Hooker implementation that routes an intercepted call to one of many static
 * GTextModule handlers, chosen by the kind fixed at construction. Kinds 0 to 19 each pass target,
 * cast to GTextModule, together with the chain, and intercept returns the handler's result
 * unchanged. target is assigned after construction and must hold the type its kind expects,
 * otherwise the cast throws ClassCastException.
 */
package com.torvalia.gtext.hook;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Method;

public final class ChainDispatcher implements XposedInterface.Hooker {
    public final int kind;
    /**
     * For kinds 0 to 19 this must be a GTextModule, and for every other kind a Method.
     */
    public Object target;

    public ChainDispatcher(int kind) {
        this.kind = kind;
    }

    public final Object intercept(XposedInterface.Chain chain) {
        return switch (kind) {
            case 0 -> GTextModule.runTextHook((GTextModule) target, chain);
            case 1 -> GTextModule.forwardToolbarTitleHook((GTextModule) target, chain);
            case 2 -> GTextModule.runToolbarHookSecondary((GTextModule) target, chain);
            case 3 -> GTextModule.runToolbarHook((GTextModule) target, chain);
            case 4 -> GTextModule.forwardToolbarNavHook((GTextModule) target, chain);
            case 5 -> GTextModule.forwardStaticLayoutHook((GTextModule) target, chain);
            case 6 -> GTextModule.invokeStaticLayoutHook((GTextModule) target, chain);
            case 7 -> GTextModule.forwardCharSequenceHook((GTextModule) target, chain);
            case 8 -> GTextModule.runTaobaoBottomNavHookSecondary((GTextModule) target, chain);
            case 9 -> GTextModule.runTaobaoBottomNavHook((GTextModule) target, chain);
            case 10 -> GTextModule.runExtraTextHook((GTextModule) target, chain);
            case 11 -> GTextModule.invokeMessagingStyleHook((GTextModule) target, chain);
            case 12 -> GTextModule.runCanvasExtraHook((GTextModule) target, chain);
            case 13 -> GTextModule.forwardCanvasExtraHook((GTextModule) target, chain);
            case 14 -> GTextModule.runFallbackTextHook((GTextModule) target, chain);
            case 15 -> GTextModule.forwardDatePickerHook((GTextModule) target, chain);
            case 16 -> GTextModule.runSwitchHook((GTextModule) target, chain);
            case 17 -> GTextModule.runBoundTextHook((GTextModule) target, chain);
            case 18 -> GTextModule.runNestedTextHook((GTextModule) target, chain);
            case 19 -> GTextModule.forwardPrecomputedTextHook((GTextModule) target, chain);
            // Negative values and anything above 19 also reach this branch.
            default -> GTextModule.invokeWebClientClassHook((Method) target, chain);
        };
    }
}
