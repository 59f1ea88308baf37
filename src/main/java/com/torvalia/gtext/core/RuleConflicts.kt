/*
 * Finds pairs of enabled rules with non-empty original text that would overlap when applied, and
 * gives each pair a message. find compares every pair in list order, so the earlier rule is always
 * first in a conflict. findFor finds one rule by source and id, then runs find on two-element
 * lists so its pairs keep the same order a full scan would give.
 */
package com.torvalia.gtext.core

import kotlin.math.max
import kotlin.math.min

object RuleConflicts {

    fun find(items: List<ConflictRule>): List<RuleConflict> {
        // Disabled rules and rules with empty original text are dropped before pairing, so they
        // never appear in any result.
        val active = items.filter { it.enabled && it.original.isNotEmpty() }
        val results = mutableListOf<RuleConflict>()
        for (i in active.indices) {
            for (j in i + 1 until active.size) {
                val first = active[i]
                val second = active[j]
                val message = when {
                    // Both rules must match the same kind and case mode and have equal original
                    // text. The text is compared ignoring case only for plain-text rules with
                    // ignoreCase set, so regex patterns must be identical. Equal replacement and
                    // style picks the first message, otherwise the second.
                    first.isRegex == second.isRegex &&
                        first.ignoreCase == second.ignoreCase &&
                        first.original.equals(
                            second.original,
                            ignoreCase = !first.isRegex && first.ignoreCase,
                        ) ->
                        if (first.replacement == second.replacement && first.style == second.style) {
                            "\u5339\u914d\u6761\u4ef6\u4e0e\u66ff\u6362\u7ed3\u679c\u91cd\u590d"
                        } else {
                            "\u5339\u914d\u6761\u4ef6\u76f8\u540c\uff0c\u91cd\u53e0\u90e8\u5206\u7531\u524d\u9762\u7684\u89c4\u5219\u5904\u7406"
                        }
                    // Only plain-text pairs get a containment check, and it ignores case if either
                    // rule does; for example "Cat" inside "concat" counts when one rule has
                    // ignoreCase. Regex pairs that are not identical are never reported.
                    !first.isRegex && !second.isRegex &&
                        (
                            first.original.contains(second.original, first.ignoreCase || second.ignoreCase) ||
                                second.original.contains(first.original, first.ignoreCase || second.ignoreCase)
                        ) ->
                        "\u539f\u6587\u5b58\u5728\u5305\u542b\u5173\u7cfb\uff1b\u540c\u65f6\u547d\u4e2d\u65f6\uff0c\u524d\u9762\u7684\u89c4\u5219\u4f18\u5148"
                    else -> null
                }
                if (message != null) results += RuleConflict(first, second, message)
            }
        }
        return results
    }

    fun findFor(items: List<ConflictRule>, source: String, id: Long): List<RuleConflict> {
        val active = items.filter { it.enabled && it.original.isNotEmpty() }
        // Returns empty when no active rule has this source and id, which includes a rule that is
        // disabled or has empty original text.
        val index = active.indexOfFirst { it.source == source && it.id == id }
        if (index < 0) return emptyList()
        return active.indices
            .filter { it != index }
            .flatMap { other ->
                find(listOf(active[min(index, other)], active[max(index, other)]))
            }
    }
}
