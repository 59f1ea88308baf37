/*
 * Connects a module and a class to the Xposed hook interface. Each intercepted call, with its
 * chain, goes to one of four GTextModule static bodies, chosen by a selector that is fixed at
 * construction.
 */
package com.torvalia.gtext.hook;

import io.github.libxposed.api.XposedInterface;

// Hook body chosen by selector.
public final class ClassHookInterceptor implements XposedInterface.Hooker {
    public final int selector;
    public GTextModule module;
    public Class type;

    public ClassHookInterceptor(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object intercept(XposedInterface.Chain chain) {
        // Selectors 0 to 2 each pick their own body. Any other value, negative ones included,
        // falls to forwardTaobaoBottomNavSecondaryHook.
        return switch (selector) {
            case 0 -> GTextModule.runTaobaoBottomNavHook(module, type, chain);
            case 1 -> GTextModule.forwardTaobaoBottomNavPrimaryHook(module, type, chain);
            case 2 -> GTextModule.forwardTaobaoBottomNavHook(module, type, chain);
            default -> GTextModule.forwardTaobaoBottomNavSecondaryHook(module, type, chain);
        };
    }
}
