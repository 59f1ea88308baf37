/*
 * Provides one hook adapter class for thirty more GTextModule static bodies. The body is fixed by
 * the selector given to the constructor. On each intercepted call, the separately assigned module
 * and the chain are handed to that body, and its return value becomes intercept's result. The
 * route for an instance never changes, so each body in use has its own instance.
 */
package com.torvalia.gtext.hook;

import io.github.libxposed.api.XposedInterface;

// Hook body chosen by selector.
public final class ModuleInterceptorSetE implements XposedInterface.Hooker {
    /**
     * Final and set only by the constructor. Cases exist for 0 to 28, and all other values share
     * the default body.
     */
    public final int selector;
    /**
     * Looked up on every intercept call. It is null if never assigned, and it is passed to the
     * body even then.
     */
    public GTextModule module;

    public ModuleInterceptorSetE(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object intercept(XposedInterface.Chain chain) {
        // Selector 29, like any value outside 0 to 28, falls to forwardToolbarMenuHook. For
        // example, 30 runs it too.
        return switch (selector) {
            case 0 -> GTextModule.runStringHookSecondary(module, chain);
            case 1 -> GTextModule.runStringHook(module, chain);
            case 2 -> GTextModule.runCollapsingToolbarHook(module, chain);
            case 3 -> GTextModule.invokeCollapsingToolbarHook(module, chain);
            case 4 -> GTextModule.forwardRemoteViewsHook(module, chain);
            case 5 -> GTextModule.forwardCanvasDrawHook(module, chain);
            case 6 -> GTextModule.runCanvasHook(module, chain);
            case 7 -> GTextModule.runCanvasDrawHook(module, chain);
            case 8 -> GTextModule.forwardCanvasHook(module, chain);
            case 9 -> GTextModule.invokeCanvasHook(module, chain);
            case 10 -> GTextModule.forwardMediaMetadataHook(module, chain);
            case 11 -> GTextModule.runMediaMetadataHook(module, chain);
            case 12 -> GTextModule.runPagerAdapterHook(module, chain);
            case 13 -> GTextModule.runSearchHintHook(module, chain);
            case 14 -> GTextModule.invokeNavigationViewHook(module, chain);
            case 15 -> GTextModule.invokeNavigationViewListHook(module, chain);
            case 16 -> GTextModule.forwardCanvasTextMethodsHook(module, chain);
            case 17 -> GTextModule.runCanvasTextMethodsHook(module, chain);
            case 18 -> GTextModule.invokeCanvasTextMethodsHook(module, chain);
            case 19 -> GTextModule.runCanvasTextMethodsHookTertiary(module, chain);
            case 20 -> GTextModule.runCanvasTextMethodsHookSecondary(module, chain);
            case 21 -> GTextModule.forwardBottomNavigationViewHook(module, chain);
            case 22 -> GTextModule.runBottomNavigationViewHook(module, chain);
            case 23 -> GTextModule.runTextInputLayoutHook(module, chain);
            case 24 -> GTextModule.forwardTextInputLayoutHook(module, chain);
            case 25 -> GTextModule.runTextInputLayoutHookSecondary(module, chain);
            case 26 -> GTextModule.forwardToolbarIconHook(module, chain);
            case 27 -> GTextModule.forwardToolbarHook(module, chain);
            case 28 -> GTextModule.runToolbarHookTertiary(module, chain);
            default -> GTextModule.forwardToolbarMenuHook(module, chain);
        };
    }
}
