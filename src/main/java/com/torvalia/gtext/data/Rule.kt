package com.torvalia.gtext.data

/**
 * copy() keeps the id, while a new construction without an id calls newRuleId().
 */
data class Rule(
    val id: Long = newRuleId(),
    var originalText: String,
    var replacementText: String,
    var isRegex: Boolean = false,
    var ignoreCase: Boolean = false,
    var enabled: Boolean = true,
    var style: String = ""
)
