/*
 * Defines the configuration snapshot and a way to freeze its collections. It also provides
 * conversions between the config types and the AppRule and Rule types, plus names for snapshot
 * files and keys.
 */
package com.torvalia.gtext.data

import java.util.Collections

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

/**
 * Copies each rule list, each channel map and the global rule list into new collections wrapped as
 * unmodifiable, so later changes to the source collections do not reach the snapshot. settings is
 * not copied.
 */
fun ConfigSnapshot.frozen(): ConfigSnapshot =
    copy(
        appRules = appRules.map { app ->
            app.copy(
                rules = Collections.unmodifiableList(ArrayList(app.rules)),
                channels = Collections.unmodifiableMap(LinkedHashMap(app.channels))
            )
        }.let { Collections.unmodifiableList(it) },
        globalRules = Collections.unmodifiableList(ArrayList(globalRules))
    )

fun AppRule.toConfigApp(): ConfigApp =
    ConfigApp(
        packageName = packageName,
        appName = appName,
        rules = rules.map(Rule::toConfigRule),
        enabled = enabled,
        channels = channels.toMap()
    )

/**
 * Builds new mutable lists and maps, so editing the result leaves the ConfigApp untouched.
 */
fun ConfigApp.toAppRule(): AppRule =
    AppRule(
        packageName = packageName,
        appName = appName,
        rules = rules.map(ConfigRule::toRule).toMutableList(),
        enabled = enabled,
        channels = channels.toMutableMap()
    )

fun Rule.toConfigRule(): ConfigRule =
    ConfigRule(id, originalText, replacementText, isRegex, ignoreCase, enabled, style)

fun ConfigRule.toRule(): Rule =
    Rule(id, originalText, replacementText, isRegex, ignoreCase, enabled, style)

const val LOCAL_SNAPSHOT_NAME = "config_snapshot.json"
const val REMOTE_SNAPSHOT_KEY = "config_snapshot_v1"
const val TMP_SNAPSHOT_PATH = "/data/local/tmp/gtext_config.json"
