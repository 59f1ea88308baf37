/*
 * Wraps a deferred call over an intercepted chain and its argument list in SnapshotSupplier. The
 * selector given to the constructor fixes which of thirty GTextModule static callbacks runs. chain
 * and args are assigned separately and read only when invoke() is called, and the callback's
 * return value comes back unchanged. No module reference is carried, so only these two values
 * reach the callback.
 */
package com.torvalia.gtext.hook;

import io.github.libxposed.api.XposedInterface;

import java.util.ArrayList;

import function.SnapshotSupplier;

// Task body chosen by selector.
public final class ModuleTaskSetE implements SnapshotSupplier {
    /**
     * Final after construction. Values 0 to 28 have dedicated cases, and any other value falls to
     * the default.
     */
    public final int selector;
    /**
     * Looked up at invoke() time. The callback sees the current chain and args, or null for a
     * field that was never assigned.
     */
    public XposedInterface.Chain chain;
    public ArrayList args;

    public ModuleTaskSetE(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        // Example: selector 29 and selector -3 both run runMediaMetadataCallbackSecond, since only
        // 0 to 28 have their own cases.
        return switch (selector) {
            case 0 -> GTextModule.runMiscTextChannelsCallbackFourth(chain, args);
            case 1 -> GTextModule.invokeSnackbarHook(chain, args);
            case 2 -> GTextModule.runSnackbarCallbackFourth(chain, args);
            case 3 -> GTextModule.runAlertDialogCallback(chain, args);
            case 4 -> GTextModule.runAlertDialogCallbackThird(chain, args);
            case 5 -> GTextModule.forwardCanvasExtraListHook(chain, args);
            case 6 -> GTextModule.invokeDxFastTextListHook(chain, args);
            case 7 -> GTextModule.forwardToggleButtonListHook(chain, args);
            case 8 -> GTextModule.runToggleButtonCallbackSecond(chain, args);
            case 9 -> GTextModule.runStaticLayoutCallbackFirst(chain, args);
            case 10 -> GTextModule.runTabLayoutCallback(chain, args);
            case 11 -> GTextModule.runToolbarCallback(chain, args);
            case 12 -> GTextModule.runTabLayoutCallbackSecond(chain, args);
            case 13 -> GTextModule.runToggleButtonCallback(chain, args);
            case 14 -> GTextModule.runAlertDialogButtonCallback(chain, args);
            case 15 -> GTextModule.invokeAlertDialogButtonHook(chain, args);
            case 16 -> GTextModule.runTextClockCallbackSecond(chain, args);
            case 17 -> GTextModule.runPreferenceCallbackSecondary(chain, args);
            case 18 -> GTextModule.runNotificationCallbackSixth(chain, args);
            case 19 -> GTextModule.runPreferenceCallbackFourth(chain, args);
            case 20 -> GTextModule.runMessagingStyleCallbackFirst(chain, args);
            case 21 -> GTextModule.runNotificationCallbackFirst(chain, args);
            case 22 -> GTextModule.runToolbarCallbackTenth(chain, args);
            case 23 -> GTextModule.invokeToolbarHook(chain, args);
            case 24 -> GTextModule.runSpannableBuilderCallback(chain, args);
            case 25 -> GTextModule.invokeCanvasTextMethodsBaseHook(chain, args);
            case 26 -> GTextModule.runCanvasTextMethodsCallbackThird(chain, args);
            case 27 -> GTextModule.forwardMaterialAlertDialogListHook(chain, args);
            case 28 -> GTextModule.invokeMediaMetadataHook(chain, args);
            default -> GTextModule.runMediaMetadataCallbackSecond(chain, args);
        };
    }
}
