/*
 * Transform whose selector picks one of four behaviours. The caller assigns target after
 * construction, and it must have the type the chosen case casts to, or a ClassCastException
 * follows. Cases 0 and 1 expand a regex group match or look up a group by index, case 2 renders a
 * collection element, and the default case resumes a waiter.
 */
package com.torvalia.gtext.core;

import async.Waiter;

import collections.CollectionBase;

import common.Done;

import functions.SnapshotTransform;

import java.util.List;

import strings.GroupLookup;
import strings.RegexMatch;

public final class ReplacementDispatcher implements SnapshotTransform {
    public final int selector;
    public Object target;

    public ReplacementDispatcher(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object value) {
        int selector = this.selector;
        Object target = this.target;
        switch (selector) {
            case 0:
                return ReplacementTemplate.expandGroupMatch((List) target, (RegexMatch) value);
            case 1:
                return ((GroupLookup) target).groupAt((Integer) value);
            case 2:
                // Printing "(this Collection)" when an element is the collection itself keeps a
                // self-containing collection from recursing forever while it builds its string.
                return value == (CollectionBase) target ? "(this Collection)" : String.valueOf(value);
            default:
                {
                    Waiter callback = (Waiter) target;
                    Throwable e = (Throwable) value;
                    // The waiter is resumed with null whatever throwable arrives, and
                    // Done.INSTANCE is returned as the unit result.
                    callback.resume(null);
                    return Done.INSTANCE;
                }
        }
    }
}
