/*
 * Provides a deferred SnapshotSupplier whose invoke runs one of several GTextModule callbacks,
 * chosen by a kind fixed at construction. Kinds 0 to 13 treat first as an Xposed chain and second
 * as a raw ArrayList of arguments, and pass both on. Any other kind reads first as a compiled
 * regex and second as the text to search. Both fields are set after construction and must match
 * the kind's expected types before invoke, or the casts throw ClassCastException.
 */
package com.torvalia.gtext.hook;

import functions.SnapshotSupplier;

import io.github.libxposed.api.XposedInterface;

import java.util.ArrayList;
import java.util.regex.Matcher;

import support.Helpers;

import text.CompiledRegex;

public final class DeferredCall implements SnapshotSupplier {
    public final int kind;
    public Object first;
    public Object second;

    public DeferredCall(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        return switch (kind) {
            case 0 -> GTextModule.runJsDialogsCallback((XposedInterface.Chain) first, (ArrayList) second);
            case 1 -> GTextModule.runArgsCallback((XposedInterface.Chain) first, (ArrayList) second);
            case 2 -> GTextModule.runToolbarCallbackSecondary((XposedInterface.Chain) first, (ArrayList) second);
            case 3 -> GTextModule.invokeAlertDialogListHook((XposedInterface.Chain) first, (ArrayList) second);
            case 4 -> GTextModule.runTextArgsCallback((XposedInterface.Chain) first, (ArrayList) second);
            case 5 -> GTextModule.runViewArgsCallback((XposedInterface.Chain) first, (ArrayList) second);
            case 6 -> GTextModule.runLayoutArgsCallback((XposedInterface.Chain) first, (ArrayList) second);
            case 7 -> GTextModule.runPreferenceCallbackThird((XposedInterface.Chain) first, (ArrayList) second);
            case 8 -> GTextModule.runTimePickerCallback((XposedInterface.Chain) first, (ArrayList) second);
            case 9 -> GTextModule.runToolbarCallbackFifth((XposedInterface.Chain) first, (ArrayList) second);
            case 10 -> GTextModule.runCanvasTextMethodsCallbackSecondary((XposedInterface.Chain) first, (ArrayList) second);
            case 11 -> GTextModule.runDrawArgsCallback((XposedInterface.Chain) first, (ArrayList) second);
            case 12 -> GTextModule.runComposeTextCallback((XposedInterface.Chain) first, (ArrayList) second);
            case 13 -> GTextModule.runDeferredArgsCallback((XposedInterface.Chain) first, (ArrayList) second);
            default -> {
                // Finds the first match of the regex in the input.
                CompiledRegex regex = (CompiledRegex) first;
                CharSequence input = (CharSequence) second;
                // The matcher is built from the wrapped Pattern, and Helpers.findMatch receives it
                // along with 0 and the same input; its result is what invoke yields.
                Matcher matcher = regex.pattern.matcher(input);
                yield Helpers.findMatch(matcher, 0, input);
            }
        };
    }
}
