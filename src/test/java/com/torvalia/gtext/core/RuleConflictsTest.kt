/*
 * Checks RuleConflicts.find over a whole ordered rule list, and findFor, which keeps only the
 * pairs that involve one rule picked by source and id. Each reported pair names an earlier rule, a
 * later rule and a description.
 */
package com.torvalia.gtext.core

import org.junit.Assert.assertEquals
import org.junit.Test

class RuleConflictsTest {

    private fun rule(id: Long, original: String, replacement: String = "r", source: String = "global",
                     regex: Boolean = false, ignoreCase: Boolean = false, enabled: Boolean = true) =
        ConflictRule(id, source, original, replacement, regex, ignoreCase, enabled)

    @Test
    fun findReportsDuplicatesSameMatchAndContainment() {
        val conflicts = RuleConflicts.find(
            listOf(
                rule(1, "Hello", ignoreCase = true),
                rule(2, "hello", ignoreCase = true),
                rule(3, "hello world", "other"),
                rule(4, "a+", regex = true),
                rule(5, "a+b", regex = true),
                rule(6, "Hello", enabled = false),
            )
        )
        // Disabled rule 6 and the regex pair 4 and 5 give no entry, rules 1 and 2 fold to the same
        // text with the same replacement, and "hello world" contains that text.
        assertEquals(
            listOf(
                Triple(1L, 2L, "匹配条件与替换结果重复"),
                Triple(1L, 3L, "原文存在包含关系；同时命中时，前面的规则优先"),
                Triple(2L, 3L, "原文存在包含关系；同时命中时，前面的规则优先"),
            ),
            conflicts.map { Triple(it.earlier.id, it.later.id, it.description) }
        )
        val sameMatch = RuleConflicts.find(listOf(rule(1, "x+", "a", regex = true), rule(2, "x+", "b", regex = true)))
        assertEquals("匹配条件相同，重叠部分由前面的规则处理", sameMatch.single().description)
    }

    @Test
    fun findForKeepsListOrderAndMatchesSourceAndId() {
        val items = listOf(rule(1, "abc", source = "com.app"), rule(1, "b"), rule(9, "zzz"), rule(2, "abcd", source = "com.app"))
        // Id 1 exists in two sources, so the selector needs both. The global "b" pairs with
        // com.app's "abc" before it and "abcd" after it, and earlier and later follow list
        // position.
        val conflicts = RuleConflicts.findFor(items, "global", 1)
        assertEquals(listOf(1L to 1L, 1L to 2L), conflicts.map { it.earlier.id to it.later.id })
        assertEquals("com.app" to "global", conflicts[0].earlier.source to conflicts[0].later.source)
        assertEquals(emptyList<RuleConflict>(), RuleConflicts.findFor(items, "global", 9))
        assertEquals(emptyList<RuleConflict>(), RuleConflicts.findFor(items, "com.other", 1))
    }
}
