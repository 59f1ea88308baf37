/*
 * Lets one hook class stand for thirty different hook bodies. The constructor fixes an integer
 * selector and the module field is assigned separately. Each intercepted call is then routed, with
 * the module and its chain, to the matching GTextModule static method. That method's return value
 * becomes intercept's result unchanged. Because the selector cannot change, each distinct body
 * needs its own instance.
 */
package com.torvalia.gtext.hook;

import io.github.libxposed.api.XposedInterface;

// Hook body chosen by selector.
public final class ModuleInterceptorSetA implements XposedInterface.Hooker {
    /**
     * Final, so an instance cannot be switched to another body after construction. Only 0 to 28
     * have their own case; every other value shares the default.
     */
    public final int selector;
    /**
     * Passed as it is to every body. If it was never assigned, it is null when intercept runs.
     */
    public GTextModule module;

    public ModuleInterceptorSetA(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object intercept(XposedInterface.Chain chain) {
        // Cases 0 to 28 map one to one. The default catches 29 and any other number, so selector
        // 40 or -1 also runs runToggleButtonHook.
        return switch (selector) {
            case 0 -> GTextModule.runAlertDialogItemsHook(module, chain);
            case 1 -> GTextModule.invokeMenuItemHook(module, chain);
            case 2 -> GTextModule.runMenuItemHook(module, chain);
            case 3 -> GTextModule.runSnackbarHook(module, chain);
            case 4 -> GTextModule.forwardSnackbarHook(module, chain);
            case 5 -> GTextModule.runSnackbarHookSecondary(module, chain);
            case 6 -> GTextModule.runSnackbarHookTertiary(module, chain);
            case 7 -> GTextModule.invokeResourcesGetStringHook(module, chain);
            case 8 -> GTextModule.runResourcesGetStringHook(module, chain);
            case 9 -> GTextModule.forwardPopupMenuHook(module, chain);
            case 10 -> GTextModule.forwardPopupMenuAltHook(module, chain);
            case 11 -> GTextModule.runAlertDialogHookSenary(module, chain);
            case 12 -> GTextModule.runAlertDialogHookQuaternary(module, chain);
            case 13 -> GTextModule.runAlertDialogHookPrimary(module, chain);
            case 14 -> GTextModule.runAlertDialogHookTertiary(module, chain);
            case 15 -> GTextModule.invokeAlertDialogCoreHook(module, chain);
            case 16 -> GTextModule.runAlertDialogHookQuinary(module, chain);
            case 17 -> GTextModule.forwardSpannableBuilderHook(module, chain);
            case 18 -> GTextModule.invokeAlertDialogEntryHook(module, chain);
            case 19 -> GTextModule.invokeAlertDialogViewHook(module, chain);
            case 20 -> GTextModule.runAlertDialogHookSecondary(module, chain);
            case 21 -> GTextModule.runMiscTextChannelsHookFourth(module, chain);
            case 22 -> GTextModule.runMiscTextChannelsHookThird(module, chain);
            case 23 -> GTextModule.forwardMiscTextChannelsAltHook(module, chain);
            case 24 -> GTextModule.runMiscTextChannelsHookFifth(module, chain);
            case 25 -> GTextModule.forwardMiscTextChannelsHook(module, chain);
            case 26 -> GTextModule.runSpannableBuilderHook(module, chain);
            case 27 -> GTextModule.runMiscTextChannelsHookSecondary(module, chain);
            case 28 -> GTextModule.runMiscTextChannelsHook(module, chain);
            default -> GTextModule.runToggleButtonHook(module, chain);
        };
    }
}
