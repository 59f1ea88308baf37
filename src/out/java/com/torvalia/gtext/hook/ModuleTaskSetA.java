/*
 * Packages an intercepted chain and an argument list as a SnapshotSupplier, so the work can be
 * evaluated later through invoke(). A selector fixed at construction picks one of thirty
 * GTextModule static callbacks. chain and args are public fields assigned separately and read only
 * when invoke() runs. No module reference is carried, and the callback's return value is passed
 * back unchanged.
 */
package com.torvalia.gtext.hook;

import io.github.libxposed.api.XposedInterface;

import java.util.ArrayList;

import function.SnapshotSupplier;

// Task body chosen by selector.
public final class ModuleTaskSetA implements SnapshotSupplier {
    /**
     * Final, so a task cannot be retargeted. Values 0 to 28 select their own callback, and every
     * other value uses the default.
     */
    public final int selector;
    /**
     * Read at invoke() time rather than at construction, so whatever chain and args hold at that
     * moment is what the callback sees. A field that was never set is passed as null.
     */
    public XposedInterface.Chain chain;
    public ArrayList args;

    public ModuleTaskSetA(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        // Example: selector 29 and selector 100 both run runCanvasCallbackFirst, since neither has
        // a case of its own.
        return switch (selector) {
            case 0 -> GTextModule.forwardChronometerListHook(chain, args);
            case 1 -> GTextModule.runCanvasExtraCallbackSecond(chain, args);
            case 2 -> GTextModule.runMaterialAlertDialogCallback(chain, args);
            case 3 -> GTextModule.forwardListPopupWindowListHook(chain, args);
            case 4 -> GTextModule.invokeAlertDialogItemsHook(chain, args);
            case 5 -> GTextModule.forwardToolbarMenuListHook(chain, args);
            case 6 -> GTextModule.runToolbarCallbackSecond(chain, args);
            case 7 -> GTextModule.runAlertDialogCallbackSecond(chain, args);
            case 8 -> GTextModule.runToolbarCallbackFifth(chain, args);
            case 9 -> GTextModule.runNotificationCallbackThird(chain, args);
            case 10 -> GTextModule.forwardSpannableBuilderListHook(chain, args);
            case 11 -> GTextModule.runTextInputLayoutCallback(chain, args);
            case 12 -> GTextModule.runCanvasCallbackSecond(chain, args);
            case 13 -> GTextModule.runMediaMetadataCallback(chain, args);
            case 14 -> GTextModule.invokeTextInputLayoutHook(chain, args);
            case 15 -> GTextModule.runPreferenceCallbackThird(chain, args);
            case 16 -> GTextModule.runToolbarCallbackSixth(chain, args);
            case 17 -> GTextModule.invokeSwitchHook(chain, args);
            case 18 -> GTextModule.runCanvasExtraCallbackThird(chain, args);
            case 19 -> GTextModule.invokeCustomTextViewsHook(chain, args);
            case 20 -> GTextModule.runCustomTextViewsCallback(chain, args);
            case 21 -> GTextModule.forwardCanvasListHook(chain, args);
            case 22 -> GTextModule.runSnackbarCallbackSecond(chain, args);
            case 23 -> GTextModule.forwardMiscTextChannelsListHook(chain, args);
            case 24 -> GTextModule.runPreferenceCallbackFirst(chain, args);
            case 25 -> GTextModule.invokeToastHook(chain, args);
            case 26 -> GTextModule.runCanvasExtraCallbackFirst(chain, args);
            case 27 -> GTextModule.runPreferenceCallbackFifth(chain, args);
            case 28 -> GTextModule.invokeCanvasTextMethodsSecondHook(chain, args);
            default -> GTextModule.runCanvasCallbackFirst(chain, args);
        };
    }
}
