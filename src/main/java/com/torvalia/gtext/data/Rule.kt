/*
 * Defines a text replacement rule and generates time-based rule ids.
 */
package com.torvalia.gtext.data

import java.util.concurrent.atomic.AtomicLong
import kotlin.random.Random

data class Rule(
    val id: Long = newRuleId(),
    var originalText: String,
    var replacementText: String,
    var isRegex: Boolean = false,
    var ignoreCase: Boolean = false,
    var enabled: Boolean = true,
    var style: String = ""
)

/**
 * Seeded from the clock in milliseconds times 1000.
 */
private val ruleIdCounter = AtomicLong(System.currentTimeMillis() * 1000L)

fun nextRuleId(previous: Long): Long {
    return computeNextRuleId(previous)
}

fun newRuleId(): Long {
    return ruleIdCounter.updateAndGet(RuleIdIncrementer())
}

/**
 * Result is at least floor + 1, else current milliseconds times 1000 plus 0 to 999; e.g. floor 5
 * with clock 2 ms gives 2000 to 2999.
 */
private fun computeNextRuleId(floor: Long): Long {
    val currentTimeMicros = System.currentTimeMillis() * 1000L
    return Math.max(floor + 1L, currentTimeMicros + Random.nextInt(1000).toLong())
}
