package com.torvalia.gtext.data

/**
 * 配置规则。
 *
 * @property id 规则标识。
 * @property originalText 原始文本。
 * @property replacementText 替换结果文本。
 * @property isRegex 是否为正则规则。
 * @property ignoreCase 是否忽略大小写。
 * @property enabled 是否启用。
 * @property style 消息样式。
 */
data class ConfigRule(
    val id: Long,
    val originalText: String,
    val replacementText: String,
    val isRegex: Boolean = false,
    val ignoreCase: Boolean = false,
    val enabled: Boolean = true,
    val style: String = "",
)
