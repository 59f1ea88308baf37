/*
 * Transform whose selector picks the work. Case 0 expands a regex match using a supplier and a
 * date, and cases 1 and 2 apply channel edits or an added app to a rule list through
 * RulesRepository. Target and argument are assigned after construction and must match the types
 * the chosen case casts them to.
 */
package com.torvalia.gtext.core;

import com.torvalia.gtext.data.RulesRepository;

import functions.SnapshotSupplier;
import functions.SnapshotTransform;

import java.util.Date;
import java.util.List;
import java.util.Map;

import strings.RegexMatch;

public final class RulesDispatcher implements SnapshotTransform {
    public final int selector;
    public Object target;
    public Object argument;

    public RulesDispatcher(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.selector) {
            case 0:
                return ReplacementTemplate.expandMatch((SnapshotSupplier) target, (Date) argument, (RegexMatch) value);
            case 1:
                return RulesRepository.applyChannels((Map) target, (String) argument, (List) value);
            default:
                return RulesRepository.applyAddApp((String) target, (String) argument, (List) value);
        }
    }
}
