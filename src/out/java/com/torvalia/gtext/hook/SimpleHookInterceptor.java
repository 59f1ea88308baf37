/*
 * Adapts a chain to one of five GTextModule static hook bodies, chosen by a fixed selector. It
 * needs no captured state, so each intercepted chain goes straight to the chosen body.
 */
package com.torvalia.gtext.hook;

import io.github.libxposed.api.XposedInterface;

// Hook body chosen by selector.
public final class SimpleHookInterceptor implements XposedInterface.Hooker {
    public final int selector;

    public SimpleHookInterceptor(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object intercept(XposedInterface.Chain chain) {
        // Selectors 0 to 3 are explicit. Every other value, negatives included, runs
        // invokeTimePickerHook.
        return switch (selector) {
            case 0 -> GTextModule.invokeNumberPickerHook(chain);
            case 1 -> GTextModule.runNumberPickerHook(chain);
            case 2 -> GTextModule.runTimePickerHook(chain);
            case 3 -> GTextModule.invokeWebEngineHook(chain);
            default -> GTextModule.invokeTimePickerHook(chain);
        };
    }
}
