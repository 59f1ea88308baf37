/*
 * Maps a fixed selector to one of thirty GTextModule static hook bodies. Each intercepted call
 * passes the module and the chain on to that body. The module field is assigned after
 * construction, and the result comes back as intercept's return value. Hooks that need a different
 * body have to use a separate instance, because the selector is final.
 */
package com.torvalia.gtext.hook;

import io.github.libxposed.api.XposedInterface;

// Hook body chosen by selector.
public final class ModuleInterceptorSetD implements XposedInterface.Hooker {
    /**
     * Chosen once in the constructor. Values 0 to 28 select a named case, and every other int
     * reaches the default.
     */
    public final int selector;
    /**
     * Handed unchanged to whichever body runs. It stays null until assigned, and any null is
     * passed on as it is.
     */
    public GTextModule module;

    public ModuleInterceptorSetD(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object intercept(XposedInterface.Chain chain) {
        // The default covers 29 and all out-of-range values. For instance, selector -5 runs
        // invokeMaterialAlertDialogButtonHook just as 29 does.
        return switch (selector) {
            case 0 -> GTextModule.invokePreferenceViewHook(module, chain);
            case 1 -> GTextModule.runPreferenceHookPrimary(module, chain);
            case 2 -> GTextModule.invokePreferenceItemHook(module, chain);
            case 3 -> GTextModule.runPreferenceHookTertiary(module, chain);
            case 4 -> GTextModule.invokePreferenceHook(module, chain);
            case 5 -> GTextModule.runPreferenceHookSecondary(module, chain);
            case 6 -> GTextModule.runPreferenceHookQuaternary(module, chain);
            case 7 -> GTextModule.forwardMediaCustomActionHook(module, chain);
            case 8 -> GTextModule.runMediaCustomActionHook(module, chain);
            case 9 -> GTextModule.runTabHostTabSpecHook(module, chain);
            case 10 -> GTextModule.forwardTabHostTabSpecHook(module, chain);
            case 11 -> GTextModule.forwardNumberPickerHook(module, chain);
            case 12 -> GTextModule.forwardToastHook(module, chain);
            case 13 -> GTextModule.runStringArraysHookSecondary(module, chain);
            case 14 -> GTextModule.runStringArraysHook(module, chain);
            case 15 -> GTextModule.forwardToastLengthHook(module, chain);
            case 16 -> GTextModule.runTimePickerHookSecondary(module, chain);
            case 17 -> GTextModule.invokeSystemSurfaceTextHook(module, chain);
            case 18 -> GTextModule.runSystemSurfaceTextHook(module, chain);
            case 19 -> GTextModule.invokeMenuHook(module, chain);
            case 20 -> GTextModule.runMenuHook(module, chain);
            case 21 -> GTextModule.runComposeTextHookSecondary(module, chain);
            case 22 -> GTextModule.runToastHook(module, chain);
            case 23 -> GTextModule.runJsDialogsHook(module, chain);
            case 24 -> GTextModule.forwardJsDialogsHook(module, chain);
            case 25 -> GTextModule.forwardJsDialogsAltHook(module, chain);
            case 26 -> GTextModule.runMaterialAlertDialogHook(module, chain);
            case 27 -> GTextModule.invokeMaterialAlertDialogViewHook(module, chain);
            case 28 -> GTextModule.invokeMaterialAlertDialogHook(module, chain);
            default -> GTextModule.invokeMaterialAlertDialogButtonHook(module, chain);
        };
    }
}
