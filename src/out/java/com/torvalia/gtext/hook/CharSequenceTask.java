/*
 * Captures a module, text and runtime so a later invoke() call can pass all three to
 * GTextModule.replaceTextWithRuntime.
 */
package com.torvalia.gtext.hook;

import function.SnapshotSupplier;

public final class CharSequenceTask implements SnapshotSupplier {

    public GTextModule module;
    public CharSequence text;
    public HookRuntime runtime;

    @Override
    public final Object invoke() {
        return GTextModule.replaceTextWithRuntime(text, runtime, module);
    }
}
