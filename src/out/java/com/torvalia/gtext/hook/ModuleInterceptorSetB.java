/*
 * Routes intercepted calls to a second group of thirty GTextModule static hook bodies. A fixed
 * selector picks the body, and the separately assigned module is passed with the chain. The chosen
 * method's return value goes back from intercept unchanged. One instance serves exactly one body,
 * since the selector is final and nothing else changes the route.
 */
package com.torvalia.gtext.hook;

import io.github.libxposed.api.XposedInterface;

// Hook body chosen by selector.
public final class ModuleInterceptorSetB implements XposedInterface.Hooker {
    /**
     * Fixed at construction. Only 0 through 28 have dedicated cases; anything else, including
     * negative numbers, uses the default.
     */
    public final int selector;
    /**
     * Read on each intercept call rather than captured at construction, so its value at call time
     * is what the body receives. It is null if never set.
     */
    public GTextModule module;

    public ModuleInterceptorSetB(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object intercept(XposedInterface.Chain chain) {
        // Example: selector 29 and selector 500 both run runContentDescriptionHook, because
        // neither matches an explicit case.
        return switch (selector) {
            case 0 -> GTextModule.invokeToggleButtonHook(module, chain);
            case 1 -> GTextModule.runAndroidxPreferenceHook(module, chain);
            case 2 -> GTextModule.runMaterialDatePickerHook(module, chain);
            case 3 -> GTextModule.runSpinnerHookSecondary(module, chain);
            case 4 -> GTextModule.runSpinnerHook(module, chain);
            case 5 -> GTextModule.forwardNotificationHook(module, chain);
            case 6 -> GTextModule.runNotificationHook(module, chain);
            case 7 -> GTextModule.runNotificationHookSecondary(module, chain);
            case 8 -> GTextModule.runNotificationHookTertiary(module, chain);
            case 9 -> GTextModule.invokeRemoteViewsDescriptionHook(module, chain);
            case 10 -> GTextModule.forwardNotificationBadgeHook(module, chain);
            case 11 -> GTextModule.invokeNotificationHook(module, chain);
            case 12 -> GTextModule.invokeNotificationListHook(module, chain);
            case 13 -> GTextModule.forwardNotificationAltHook(module, chain);
            case 14 -> GTextModule.runTextSwitcherHook(module, chain);
            case 15 -> GTextModule.runTextSwitcherHookSecondary(module, chain);
            case 16 -> GTextModule.runTabLayoutHook(module, chain);
            case 17 -> GTextModule.forwardTabLayoutHook(module, chain);
            case 18 -> GTextModule.forwardDxFastTextHook(module, chain);
            case 19 -> GTextModule.invokeDxFastTextHook(module, chain);
            case 20 -> GTextModule.runSearchViewHook(module, chain);
            case 21 -> GTextModule.forwardShortcutInfoHook(module, chain);
            case 22 -> GTextModule.runListPopupWindowHook(module, chain);
            case 23 -> GTextModule.runTaroTextViewHook(module, chain);
            case 24 -> GTextModule.invokeTaroTextViewListHook(module, chain);
            case 25 -> GTextModule.forwardTextInputExtrasHook(module, chain);
            case 26 -> GTextModule.runAutoCompleteTextViewHook(module, chain);
            case 27 -> GTextModule.forwardChronometerHook(module, chain);
            case 28 -> GTextModule.forwardPreferenceHook(module, chain);
            default -> GTextModule.runContentDescriptionHook(module, chain);
        };
    }
}
