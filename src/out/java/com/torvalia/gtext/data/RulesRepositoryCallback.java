/*
 * Transform whose selector picks the RulesRepository step. Cases 0 and 1 wrap a nested transform
 * with the enabled flag to mutate global or app rules in a config snapshot. The default case sets
 * the enabled state of the app named by target within a list. Target's type therefore depends on
 * the selector.
 */
package com.torvalia.gtext.data;

import functions.SnapshotTransform;

import java.util.List;

public final class RulesRepositoryCallback implements SnapshotTransform {
    public final int selector;
    public Object target;
    public boolean enabled;

    public RulesRepositoryCallback(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object value) {
        int selector = this.selector;
        boolean enabled = this.enabled;
        Object target = this.target;
        switch (selector) {
            case 0:
                return RulesRepository.applyGlobalRulesMutation((SnapshotTransform) target, enabled, (ConfigSnapshot) value);
            case 1:
                return RulesRepository.applyAppRulesMutation((SnapshotTransform) target, enabled, (ConfigSnapshot) value);
            default:
                // Here target is a package name and the input a List, unlike the snapshot inputs
                // of the other cases.
                return RulesRepository.applyAppEnabled(enabled, (String) target, (List) value);
        }
    }
}
