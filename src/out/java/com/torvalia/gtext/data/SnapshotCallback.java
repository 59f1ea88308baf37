/*
 * Transform that writes one boolean setting into a config snapshot through RulesRepository:
 * selector 0 sets paused, 1 sets deep mode, and any other value sets the activation toast. The
 * input must be a ConfigSnapshot, and the flag is assigned after construction.
 */
package com.torvalia.gtext.data;

import functions.SnapshotTransform;

public final class SnapshotCallback implements SnapshotTransform {
    public final int selector;
    public boolean flag;

    public SnapshotCallback(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object value) {
        int selector = this.selector;
        boolean flag = this.flag;
        ConfigSnapshot snapshot = (ConfigSnapshot) value;
        switch (selector) {
            case 0:
                return RulesRepository.applyPaused(flag, snapshot);
            case 1:
                return RulesRepository.applyDeepMode(flag, snapshot);
            default:
                return RulesRepository.applyActivationToast(flag, snapshot);
        }
    }
}
