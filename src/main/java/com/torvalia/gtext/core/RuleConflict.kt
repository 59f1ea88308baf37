package com.torvalia.gtext.core

/** 两条规则之间的冲突说明。 */
data class RuleConflict(
    val earlier: ConflictRule,
    val later: ConflictRule,
    val description: String,
)
