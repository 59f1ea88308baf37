/*
 * Transform with two roles picked by selector. Case 0 applies a rules mutation, with the nested
 * callback, flag and a String value, to a config snapshot. Any other selector forwards a
 * SaveResult to GlobalRulesActivity.onMutateResult, which needs value to hold that activity.
 */
package com.torvalia.gtext.data;

import com.torvalia.gtext.ui.GlobalRulesActivity;

import functions.SnapshotTransform;

public final class SaveCallback implements SnapshotTransform {
    public final int selector;
    public SnapshotTransform callback;
    public boolean flag;
    public Object value;

    public SaveCallback(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object input) {
        switch (this.selector) {
            case 0:
                return RulesRepository.applyRulesMutation(callback, flag, (String) value, (ConfigSnapshot) input);
            default:
                return GlobalRulesActivity.onMutateResult((GlobalRulesActivity) value, flag, callback, (SaveResult) input);
        }
    }
}
