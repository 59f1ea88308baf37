/*
 * Holds an intercepted chain and an argument list until a caller asks for the result through
 * invoke(). The constructor's selector decides which of thirty GTextModule static callbacks
 * receives them, and that choice never changes. Both fields are plain public slots filled in
 * separately and read only at invoke() time. The callback's return value is handed back unchanged,
 * and no module reference is involved.
 */
package com.torvalia.gtext.hook;

import io.github.libxposed.api.XposedInterface;

import java.util.ArrayList;

import function.SnapshotSupplier;

// Task body chosen by selector.
public final class ModuleTaskSetD implements SnapshotSupplier {
    /**
     * Final, so each task maps to a single callback. Only 0 through 28 are explicit; all other
     * values share the default.
     */
    public final int selector;
    /**
     * Not captured until invoke() runs. The chain and args present at that moment are what the
     * callback receives, and null is passed if either was never set.
     */
    public XposedInterface.Chain chain;
    public ArrayList args;

    public ModuleTaskSetD(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        // Example: selector 29 and selector 64 both end in
        // runRemoteViewsDescriptionCallbackSecond, because they miss every explicit case.
        return switch (selector) {
            case 0 -> GTextModule.runMaterialAlertDialogCallbackSecond(chain, args);
            case 1 -> GTextModule.forwardMaterialAlertDialogAltListHook(chain, args);
            case 2 -> GTextModule.runContentDescriptionCallback(chain, args);
            case 3 -> GTextModule.runContentDescriptionCallbackSecond(chain, args);
            case 4 -> GTextModule.runMaterialDatePickerCallbackSecond(chain, args);
            case 5 -> GTextModule.runMaterialDatePickerCallback(chain, args);
            case 6 -> GTextModule.runToastCallbackSecond(chain, args);
            case 7 -> GTextModule.forwardToastListHook(chain, args);
            case 8 -> GTextModule.runPrecomputedTextCallback(chain, args);
            case 9 -> GTextModule.runCollapsingToolbarCallback(chain, args);
            case 10 -> GTextModule.c2(chain, args);
            case 11 -> GTextModule.runNotificationCallbackFourth(chain, args);
            case 12 -> GTextModule.runNotificationCallbackEighth(chain, args);
            case 13 -> GTextModule.runMiscTextChannelsCallbackSecondary(chain, args);
            case 14 -> GTextModule.forwardSearchViewListHook(chain, args);
            case 15 -> GTextModule.runNavigationViewCallbackSecond(chain, args);
            case 16 -> GTextModule.runMessagingStyleCallbackSecond(chain, args);
            case 17 -> GTextModule.runMessagingStyleCallbackThird(chain, args);
            case 18 -> GTextModule.runToolbarCallbackNinth(chain, args);
            case 19 -> GTextModule.runToolbarCallbackSeventh(chain, args);
            case 20 -> GTextModule.runTextSwitcherCallbackSecond(chain, args);
            case 21 -> GTextModule.runTextSwitcherCallback(chain, args);
            case 22 -> GTextModule.forwardTextViewListHook(chain, args);
            case 23 -> GTextModule.runTextViewCallbackSecond(chain, args);
            case 24 -> GTextModule.runMiscTextApiCallback(chain, args);
            case 25 -> GTextModule.invokeWebChromeTitleHook(chain, args);
            case 26 -> GTextModule.runWebChromeTitleCallback(chain, args);
            case 27 -> GTextModule.runRemoteViewsDescriptionCallback(chain, args);
            case 28 -> GTextModule.runNotificationCallbackFifth(chain, args);
            default -> GTextModule.runRemoteViewsDescriptionCallbackSecond(chain, args);
        };
    }
}
