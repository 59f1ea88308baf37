/*
 * Records a span one rule matched and the text that replaces it.
 */
package com.torvalia.gtext.core

data class TextMatch(
    val start: Int,
    val end: Int,
    val replacement: String,
    val rule: EngineRule,
)
