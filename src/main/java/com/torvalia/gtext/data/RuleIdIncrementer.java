/*
 * Exposes RuleKt.nextRuleId as a LongUnaryOperator that maps the current rule id to the next one.
 */
package com.torvalia.gtext.data;

import java.util.function.LongUnaryOperator;

public final class RuleIdIncrementer implements LongUnaryOperator {
    @Override
    public final long applyAsLong(long current) {
        return RuleKt.nextRuleId(current);
    }
}
