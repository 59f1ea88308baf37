/*
 * Supplier whose selector picks the source: 0 gives ReplacementEngine.currentDate, 1 gives
 * ReplacementEngine.randomInt, and any other value loads the web runtime source.
 */
package com.torvalia.gtext.core;

import com.torvalia.gtext.hook.web.WebRuntime;

import functions.SnapshotSupplier;

public final class EngineSupplier implements SnapshotSupplier {
    public final int selector;

    public EngineSupplier(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return ReplacementEngine.currentDate();
            case 1:
                return ReplacementEngine.randomInt();
            default:
                return WebRuntime.loadRuntimeSource();
        }
    }
}
