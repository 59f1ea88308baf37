/*
 * Binds a module and a reflected Method to a hook. The selector, fixed at construction, decides
 * which of two GTextModule bodies handles every call on this instance.
 */
package com.torvalia.gtext.hook;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Method;

// Hook body chosen by selector.
public final class MethodHookInterceptorB implements XposedInterface.Hooker {
    public final int selector;
    public GTextModule module;
    public Method method;

    public MethodHookInterceptorB(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object intercept(XposedInterface.Chain chain) {
        // Only selector 0 reaches runWebEngineHook. Every other value, negatives included, reaches
        // forwardDialogResIdsHook.
        return switch (selector) {
            case 0 -> GTextModule.runWebEngineHook(module, method, chain);
            default -> GTextModule.forwardDialogResIdsHook(module, method, chain);
        };
    }
}
