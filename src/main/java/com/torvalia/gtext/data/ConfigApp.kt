package com.torvalia.gtext.data

/**
 * 配置应用。
 *
 * @property packageName 应用包名。
 * @property appName 应用名称。
 * @property rules 替换规则。
 * @property enabled 是否启用。
 * @property channels 频道状态。
 */
data class ConfigApp(
    val packageName: String,
    val appName: String,
    val rules: List<ConfigRule> = emptyList(),
    val enabled: Boolean = true,
    val channels: Map<String, Boolean> = emptyMap(),
)
