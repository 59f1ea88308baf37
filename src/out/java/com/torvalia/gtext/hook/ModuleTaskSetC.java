/*
 * Defers a callback over an intercepted chain and an argument list behind SnapshotSupplier. The
 * selector, chosen once in the constructor, maps to one of thirty GTextModule static methods.
 * chain and args are only read when invoke() runs, and the callback's result is returned as it is.
 * No module is held, so the callbacks get only these two values.
 */
package com.torvalia.gtext.hook;

import io.github.libxposed.api.XposedInterface;

import java.util.ArrayList;

import function.SnapshotSupplier;

// Task body chosen by selector.
public final class ModuleTaskSetC implements SnapshotSupplier {
    /**
     * Fixed for the life of the task. Cases exist for 0 to 28, and the default takes every other
     * int.
     */
    public final int selector;
    /**
     * Assigned after construction and read again on every invoke(), so a later assignment changes
     * what the next call receives. Unset, it is null.
     */
    public XposedInterface.Chain chain;
    public ArrayList args;

    public ModuleTaskSetC(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        // Selector 29, or any negative or larger value, reaches forwardMediaCustomActionListHook.
        // For instance, -1 does.
        return switch (selector) {
            case 0 -> GTextModule.runCanvasTextMethodsCallback(chain, args);
            case 1 -> GTextModule.runCanvasTextMethodsCallbackSecond(chain, args);
            case 2 -> GTextModule.invokeMiscTextChannelsHook(chain, args);
            case 3 -> GTextModule.runToolbarCallbackThird(chain, args);
            case 4 -> GTextModule.runSpinnerCallback(chain, args);
            case 5 -> GTextModule.runSpinnerCallbackSecond(chain, args);
            case 6 -> GTextModule.runPopupMenuCallback(chain, args);
            case 7 -> GTextModule.invokePopupMenuHook(chain, args);
            case 8 -> GTextModule.runStaticLayoutCallbackThird(chain, args);
            case 9 -> GTextModule.runStaticLayoutCallbackSecond(chain, args);
            case 10 -> GTextModule.runNotificationCallbackSeventh(chain, args);
            case 11 -> GTextModule.runMiscTextChannelsCallbackFifth(chain, args);
            case 12 -> GTextModule.runSnackbarCallbackThird(chain, args);
            case 13 -> GTextModule.runNotificationCallbackSecond(chain, args);
            case 14 -> GTextModule.runMiscTextChannelsCallback(chain, args);
            case 15 -> GTextModule.runSnackbarCallback(chain, args);
            case 16 -> GTextModule.runTextClockCallbackFirst(chain, args);
            case 17 -> GTextModule.runMenuCallback(chain, args);
            case 18 -> GTextModule.runMenuCallbackSecond(chain, args);
            case 19 -> GTextModule.runMiscTextChannelsCallbackThird(chain, args);
            case 20 -> GTextModule.runToolbarCallbackEighth(chain, args);
            case 21 -> GTextModule.runToolbarCallbackFourth(chain, args);
            case 22 -> GTextModule.runNavigationViewCallbackThird(chain, args);
            case 23 -> GTextModule.runNavigationViewCallbackFirst(chain, args);
            case 24 -> GTextModule.runToastCallback(chain, args);
            case 25 -> GTextModule.forwardCanvasTextListHook(chain, args);
            case 26 -> GTextModule.forwardComposeTextListHook(chain, args);
            case 27 -> GTextModule.runAutoCompleteTextViewCallback(chain, args);
            case 28 -> GTextModule.runAutoCompleteTextViewCallbackSecond(chain, args);
            default -> GTextModule.forwardMediaCustomActionListHook(chain, args);
        };
    }
}
