package com.torvalia.gtext.data

/**
 * 配置快照。
 *
 * @property version 快照版本。
 * @property appRules 应用级规则。
 * @property globalRules 全局规则。
 * @property settings 替换设置。
 * @property schema 模式版本。
 */
data class ConfigSnapshot(
    val version: ConfigVersion,
    val appRules: List<ConfigApp> = emptyList(),
    val globalRules: List<ConfigRule> = emptyList(),
    val settings: ReplacementSettings = ReplacementSettings(),
    val schema: Int = 1,
)
