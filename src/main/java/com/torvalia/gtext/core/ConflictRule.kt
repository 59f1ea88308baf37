/*
 * Immutable record of one rule tagged with its source; style defaults to an empty string.
 */
package com.torvalia.gtext.core

data class ConflictRule(
    val id: Long,
    val source: String,
    val original: String,
    val replacement: String,
    val isRegex: Boolean,
    val ignoreCase: Boolean,
    val enabled: Boolean,
    val style: String = "",
)
