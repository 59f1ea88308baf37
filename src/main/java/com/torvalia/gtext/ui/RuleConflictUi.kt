package com.torvalia.gtext.ui

import com.torvalia.gtext.core.ConflictRule
import com.torvalia.gtext.core.RuleConflict
import com.torvalia.gtext.core.RuleConflicts
import com.torvalia.gtext.data.Rule
import com.torvalia.gtext.data.RulesRepository

/**
 * Conflict hints for a rule screen, keyed by rule id. App rules come before global rules, as the
 * hook applies them, so "前面的规则" in a message means the same order the target app sees.
 */
object RuleConflictUi {

    private const val GLOBAL = "global"

    /**
     * scopeKey is the app's package, or null for the global rules. rules is that scope's list; the
     * other scope is read from the repository. With focusId only that rule's hints are returned.
     */
    fun messages(
        repository: RulesRepository,
        scopeKey: String?,
        rules: List<Rule>,
        focusId: Long? = null
    ): Map<Long, String> {
        val source = scopeKey ?: GLOBAL
        val labels = HashMap<String, String>()
        val items = if (scopeKey != null) {
            rules.map { it.toConflict(scopeKey) } + repository.globalRules.map { it.toConflict(GLOBAL) }
        } else {
            // Every enabled app puts its own rules before the global ones; rules of two different
            // apps never meet, and only pairs that touch a global rule are kept below.
            repository.appRules.filter { it.enabled }.flatMap { app ->
                labels[app.packageName] = "${app.appName}的规则"
                app.rules.map { it.toConflict(app.packageName) }
            } + rules.map { it.toConflict(GLOBAL) }
        }
        labels[GLOBAL] = if (scopeKey == null) "" else "全局规则"
        labels[source] = ""

        val conflicts: List<RuleConflict> =
            if (focusId != null) RuleConflicts.findFor(items, source, focusId) else RuleConflicts.find(items)
        val lines = LinkedHashMap<Long, MutableList<String>>()
        for (conflict in conflicts) {
            for ((own, other) in listOf(conflict.earlier to conflict.later, conflict.later to conflict.earlier)) {
                if (own.source != source || (focusId != null && own.id != focusId)) continue
                lines.getOrPut(own.id) { mutableListOf() } +=
                    "与${labels[other.source].orEmpty()}「${other.original}」冲突：${conflict.description}"
            }
        }
        return lines.mapValues { it.value.joinToString("\n") }
    }

    private fun Rule.toConflict(source: String) = ConflictRule(
        id = id,
        source = source,
        original = originalText,
        replacement = replacementText,
        isRegex = isRegex,
        ignoreCase = ignoreCase,
        enabled = enabled,
        style = style
    )
}
