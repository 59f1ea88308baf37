package com.torvalia.gtext.data;

import java.util.concurrent.atomic.AtomicLong;

import rng.RandomCompanion;
import rng.SharedRandom;

public final class RuleKt {
    /**
     * Seeded with the current time in microseconds, so ids start near the clock.
     */
    private static final AtomicLong ruleIdCounter = new AtomicLong(System.currentTimeMillis() * (long) 1000);

    public static long nextRuleId(long previous) {
        return computeNextRuleId(previous);
    }

    public static final long newRuleId() {
        return ruleIdCounter.updateAndGet(new RuleIdIncrementer());
    }

    private static final long computeNextRuleId(long floor) {
        long currentTimeMicros = System.currentTimeMillis() * (long) 1000;
        RandomCompanion random = SharedRandom.COMPANION;
        // The result is always greater than floor. For example, floor 5000000 with a clock of
        // 4999000 micros gives at most 4999999 from the clock side, so the result is 5000001.
        return Math.max(floor + (long) 1, currentTimeMicros + (long) SharedRandom.DEFAULT_SOURCE.generator().nextInt(1000));
    }
}
