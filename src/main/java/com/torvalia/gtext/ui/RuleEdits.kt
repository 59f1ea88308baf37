package com.torvalia.gtext.ui

import com.torvalia.gtext.data.Rule

/**
 * List edits shared by the app and global rule screens. Each runs inside a repository mutation on
 * the stored list, so it works by rule id rather than by the screen's positions.
 */
object RuleEdits {

    /**
     * Moves the rule to just before beforeId, or to the end when beforeId is null or no longer
     * stored. A rule that is gone leaves the list unchanged.
     */
    fun moveBefore(rules: MutableList<Rule>, ruleId: Long, beforeId: Long?) {
        val from = rules.indexOfFirst { it.id == ruleId }
        if (from < 0) return
        val moved = rules.removeAt(from)
        val before = rules.indexOfFirst { it.id == beforeId }
        rules.add(if (beforeId == null || before < 0) rules.size else before, moved)
    }

    /**
     * A new rule (existingId null) is appended; an edit replaces the stored rule in place. An edit
     * whose rule was deleted meanwhile fails, so the editor keeps its text.
     */
    fun save(rules: MutableList<Rule>, rule: Rule, existingId: Long?) {
        if (existingId == null) {
            rules.add(rule)
            return
        }
        val index = rules.indexOfFirst { it.id == existingId }
        if (index < 0) error("规则已被删除")
        rules[index] = rule
    }

    /** 删除所有停用的规则，返回删除条数。 */
    fun deleteDisabled(rules: MutableList<Rule>): Int {
        val before = rules.size
        rules.removeAll { !it.enabled }
        return before - rules.size
    }
}
