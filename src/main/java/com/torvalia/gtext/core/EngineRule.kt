package com.torvalia.gtext.core

/**
 * 引擎规则格式。
 */
data class EngineRule(
    val id: Long,
    val original: String,
    val replacement: String,
    val isRegex: Boolean = false,
    val ignoreCase: Boolean = false,
    val style: String = "",
    val source: String = "", // 规则来源
)
