/*
 * Transform that merges an incoming rule list with the accumulator through a RulesRepository
 * helper chosen by selector: 0 app rules, 1 global rules, any other value the general rules. The
 * input must be a List, and the accumulator is assigned after construction.
 */
package com.torvalia.gtext.data;

import functions.SnapshotTransform;

import java.util.ArrayList;
import java.util.List;

public final class RuleListCallback implements SnapshotTransform {
    public final int selector;
    public ArrayList accumulator;

    public RuleListCallback(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object value) {
        int selector = this.selector;
        ArrayList accumulator = this.accumulator;
        List list = (List) value;
        switch (selector) {
            case 0:
                return RulesRepository.applyAppRules(accumulator, list);
            case 1:
                return RulesRepository.applyGlobalRules(accumulator, list);
            default:
                return RulesRepository.applyRules(accumulator, list);
        }
    }
}
