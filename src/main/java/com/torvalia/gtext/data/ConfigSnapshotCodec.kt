/*
 * Converts configuration snapshots to and from JSON text using org.json, and checks them. encode
 * validates a snapshot, then writes a schema-1 object holding epoch, revision, app_rules,
 * global_rules and settings; decode reads that same shape back, validates with strict version
 * checks and freezes the result. decodeLegacy builds a snapshot from separate app and global rule
 * arrays, reassigns rule ids with normalizeIds, then validates without the version check. Rule
 * parsing runs each element inside at, so errors carry a JSON path such as app_rules[0].rules[1].
 * Validation uses one id set for app rules and global rules, so every id must be unique across the
 * whole snapshot.
 */
package com.torvalia.gtext.data

import org.json.JSONArray
import org.json.JSONObject

object ConfigSnapshotCodec {
    /**
     * Runs one parse step; any exception is rethrown by failAt as IllegalArgumentException with the
     * path in front of its message, so callers see where the snapshot is wrong.
     */
    private fun <T> at(path: String, action: () -> T): T =
        try {
            action()
        } catch (e: Exception) {
            failAt(path, e.message, e)
        }

    /**
     * A nested field error ("originalText 必须是字符串") joins the path with a dot, so the message
     * reads as one JSON path: "app_rules[0].rules[1].originalText 必须是字符串".
     */
    private fun failAt(path: String, message: String?, cause: Exception): Nothing =
        throw IllegalArgumentException(
            if (cause is IllegalArgumentException) "$path.$message" else "$path $message",
            cause
        )

    /** Throws IllegalArgumentException with the parts joined as its message. */
    private fun fail(vararg parts: Any?): Nothing =
        throw IllegalArgumentException(parts.joinToString(""))

    /**
     * Matches only the whole name: one or more segments of letters, digits or underscores joined
     * by single dots, so "com.example" passes while ".a" and "a..b" fail.
     */
    private val packageNamePattern =
        Regex("""[A-Za-z0-9_]+(?:\.[A-Za-z0-9_]+)*""")

    /**
     * Any channel key outside this set fails validation.
     */
    private val channelNames = setOf("text", "menu", "notification", "web", "canvas")

    /**
     * Validation runs first, so an invalid snapshot is never written. The outer object is built by
     * string concatenation around the array strings and the settings JSONObject.
     */
    fun encode(snapshot: ConfigSnapshot): String {
        validate(snapshot)
        return "{\"schema\":1,\"epoch\":" + snapshot.version.epoch +
            ",\"revision\":" + snapshot.version.revision +
            ",\"app_rules\":" + encodeApps(snapshot.appRules) +
            ",\"global_rules\":" + encodeRules(snapshot.globalRules) +
            ",\"settings\":" + encodeSettings(snapshot.settings) + "}"
    }

    /**
     * Settings are parsed non-leniently, so the fresh ReplacementSettings fallback is never used
     * here. Errors in top-level fields and settings are not wrapped by at, so their messages have
     * no path prefix.
     */
    fun decode(json: String): ConfigSnapshot {
        val root = JSONObject(json)
        // readLong rejects a missing schema, a double such as 1.0, or a string.
        if (root.readLong("schema") != 1L) {
            fail("不支持的配置快照版本")
        }
        return ConfigSnapshot(
            version = ConfigVersion(root.readLong("epoch"), root.readLong("revision")),
            appRules = parseApps(root.requiredArray("app_rules")),
            globalRules = parseRules(root.requiredArray("global_rules"), "global_rules"),
            settings = parseSettings(root.getJSONObject("settings"), ReplacementSettings(), false)
        ).also { validate(it, strictVersion = true) }.frozen()
    }

    /**
     * The default version 0/0 passes only because validation here skips the version check. Rules
     * whose ids are missing or repeated get new ids before validation, but package names, channels
     * and empty originalText are still checked.
     */
    fun decodeLegacy(
        appRulesJson: String,
        globalRulesJson: String,
        settings: ReplacementSettings,
        version: ConfigVersion = ConfigVersion(0, 0)
    ): ConfigSnapshot {
        return ConfigSnapshot(
            version = version,
            appRules = parseApps(JSONArray(appRulesJson)),
            globalRules = parseRules(JSONArray(globalRulesJson), "global_rules"),
            settings = settings
        ).normalizeIds().also { validate(it, strictVersion = false) }.frozen()
    }

    /**
     * Rules are encoded to a string and parsed back with JSONArray so they nest as an array, not
     * as a quoted string.
     */
    fun encodeApps(appRules: List<ConfigApp>): String =
        JSONArray().apply {
            appRules.forEach { app ->
                put(
                    JSONObject()
                        .put("packageName", app.packageName)
                        .put("appName", app.appName)
                        .put("enabled", app.enabled)
                        .put("rules", JSONArray(encodeRules(app.rules)))
                        .put("channels", JSONObject().also {
                            app.channels.forEach { (channel, enabled) -> it.put(channel, enabled) }
                        })
                )
            }
        }.toString()

    /**
     * Every field is written, including id 0 and an empty style, so parseRules reads back the same
     * values.
     */
    fun encodeRules(rules: List<ConfigRule>): String =
        JSONArray().apply {
            rules.forEach {
                put(
                    JSONObject()
                        .put("id", it.id)
                        .put("originalText", it.originalText)
                        .put("replacementText", it.replacementText)
                        .put("isRegex", it.isRegex)
                        .put("ignoreCase", it.ignoreCase)
                        .put("enabled", it.enabled)
                        .put("style", it.style)
                )
            }
        }.toString()

    private fun parseApps(apps: JSONArray): List<ConfigApp> {
        val result = mutableListOf<ConfigApp>()
        for (index in 0 until apps.length()) {
            // A failure at any index throws with its path, so a partial list is never returned.
            at("app_rules[$index]") {
                val app = apps.getJSONObject(index)
                // Channels are optional. Each key comes from keys(), so the default in readBoolean
                // never applies, and a non-boolean value fails.
                val channels = if (app.has("channels")) {
                    app.getJSONObject("channels").let { json ->
                        json.keys().asSequence().associateWith { json.readBoolean(it, true) }
                    }
                } else {
                    emptyMap()
                }
                // appName falls back to packageName when absent.
                val packageName = app.readString("packageName")
                result += ConfigApp(
                    packageName = packageName,
                    appName = if (app.has("appName")) app.readString("appName") else packageName,
                    rules = parseRules(app.requiredArray("rules"), "rules"),
                    enabled = app.readBoolean("enabled", true),
                    channels = channels
                )
            }
        }
        return result
    }

    /**
     * Defaults for absent keys: id 0, isRegex and ignoreCase false, enabled true, style "". A 0 id
     * later fails validate in decode, while decodeLegacy replaces it first.
     */
    private fun parseRules(rules: JSONArray, owner: String): List<ConfigRule> {
        val result = mutableListOf<ConfigRule>()
        for (index in 0 until rules.length()) {
            // Nested with the outer at in parseApps, this gives messages like
            // "app_rules[0].rules[1].originalText 必须是字符串". Exceptions that are not
            // IllegalArgumentException are joined to the path with a space instead.
            at("$owner[$index]") {
                val rule = rules.getJSONObject(index)
                result += ConfigRule(
                    id = if (rule.has("id")) rule.readLong("id") else 0L,
                    originalText = rule.readString("originalText"),
                    replacementText = rule.readString("replacementText"),
                    isRegex = rule.readBoolean("isRegex", false),
                    ignoreCase = rule.readBoolean("ignoreCase", false),
                    enabled = rule.readBoolean("enabled", true),
                    style = if (rule.has("style")) rule.readString("style") else ""
                )
            }
        }
        return result
    }

    /**
     * Uses the same snake_case keys that parseSettings reads.
     */
    internal fun encodeSettings(settings: ReplacementSettings): JSONObject =
        JSONObject()
            .put("activation_toast", settings.activationToast)
            .put("paused", settings.paused)
            .put("deep_mode", settings.deepMode)

    /**
     * When lenient is false, all three keys must be present and real booleans. When it is true, a
     * missing key takes the fallback value, and the strings "true" and "false" are accepted.
     */
    internal fun parseSettings(
        settings: JSONObject,
        fallback: ReplacementSettings,
        lenient: Boolean
    ): ReplacementSettings =
        ReplacementSettings(
            activationToast = settings.setting("activation_toast", lenient, fallback.activationToast),
            paused = settings.setting("paused", lenient, fallback.paused),
            deepMode = settings.setting("deep_mode", lenient, fallback.deepMode)
        )

    internal fun validate(snapshot: ConfigSnapshot, strictVersion: Boolean = true) {
        if (snapshot.schema != 1) {
            fail("不支持的配置快照版本")
        }
        // Both parts must be positive, so epoch 1 with revision 0 fails.
        if (strictVersion && (snapshot.version.epoch <= 0 || snapshot.version.revision <= 0)) {
            fail("配置版本无效")
        }

        val packages = hashSetOf<String>()
        val ids = hashSetOf<Long>()

        snapshot.appRules.forEachIndexed { appIndex, app ->
            require(packageNamePattern.matches(app.packageName)) {
                "app_rules[$appIndex].packageName 无效：${app.packageName}"
            }
            // add returns false for a package already seen, so the second entry with the same name
            // fails.
            require(packages.add(app.packageName)) {
                "app_rules[$appIndex] 重复应用：${app.packageName}"
            }
            app.channels.keys.forEach { channel ->
                if (channel !in channelNames) {
                    fail("app_rules[", appIndex, "].channels 包含未知替换通道")
                }
            }
            // All rules share the same ids set, so an id used in one app cannot appear in another
            // app or in global_rules.
            app.rules.forEachIndexed { ruleIndex, rule ->
                validateRule(ids, rule, "app_rules[$appIndex].rules[$ruleIndex]")
            }
        }
        snapshot.globalRules.forEachIndexed { index, rule ->
            validateRule(ids, rule, "global_rules[$index]")
        }
    }

    private fun validateRule(ids: MutableSet<Long>, rule: ConfigRule, name: String) {
        // The && short-circuits, so a non-positive id fails without being recorded.
        require(rule.id > 0 && ids.add(rule.id)) {
            "$name.id 缺失或重复：${rule.id}"
        }
        require(rule.originalText.isNotEmpty()) {
            "$name.originalText 原文不能为空"
        }
    }

    // Keeps the first rule with each positive id; every other rule gets the smallest id not yet taken.
    private fun ConfigSnapshot.normalizeIds(): ConfigSnapshot {
        // All positive ids are collected first, including those of later rules, so a reassigned id
        // never collides with a rule that keeps its own. Example: ids [3, 3, 0, 1] give usedIds
        // {1,3}. The first 3 is kept, the second becomes 2, the 0 becomes 4, and 1 is kept, giving
        // [3, 2, 4, 1].
        val usedIds = (appRules.flatMap { it.rules } + globalRules)
            .map { it.id }
            .filter { it > 0 }
            .toHashSet()
        val reserved = hashSetOf<Long>()
        var nextId = 1L

        fun normalize(rule: ConfigRule): ConfigRule {
            if (rule.id > 0 && reserved.add(rule.id)) return rule
            // nextId only increases, so each free id is handed out once.
            while (nextId in usedIds || nextId in reserved) nextId += 1
            return rule.copy(id = nextId).also {
                reserved += nextId
                nextId += 1
            }
        }

        // Arguments are evaluated in the order written, so app rules are numbered before global
        // rules.
        return copy(
            appRules = appRules.map { app -> app.copy(rules = app.rules.map(::normalize)) },
            globalRules = globalRules.map(::normalize)
        )
    }

    /**
     * A missing key throws from get, and any non-array value fails with the field name.
     */
    private fun JSONObject.requiredArray(name: String): JSONArray = when (val value = get(name)) {
        is JSONArray -> value
        else -> {
            fail(name, " 必须是数组")
        }
    }

    /**
     * Only real JSON strings pass; numbers and booleans are rejected.
     */
    private fun JSONObject.readString(name: String): String = when (val value = get(name)) {
        is String -> value
        else -> {
            fail(name, " 必须是字符串")
        }
    }

    /**
     * An absent key gives the default, but a present value must be a real Boolean, so the string
     * "true" fails.
     */
    private fun JSONObject.readBoolean(name: String, default: Boolean): Boolean {
        if (!has(name)) return default
        return when (val value = get(name)) {
            is Boolean -> value
            else -> {
                fail(name, " 必须是布尔值")
            }
        }
    }

    /**
     * Only integral values pass; a double such as 5.0 is rejected even though it is whole.
     */
    private fun JSONObject.readLong(name: String): Long {
        val value = get(name)
        require(value is Int || value is Long) { "$name 必须是整数" }
        return (value as Number).toLong()
    }

    // In lenient mode a missing key falls back and the strings "true"/"false" are accepted.
    private fun JSONObject.setting(name: String, lenient: Boolean, fallback: Boolean): Boolean {
        if (!has(name)) {
            require(lenient) { "设置缺少 $name" }
            return fallback
        }
        val value = get(name)
        if (value is Boolean) return value
        // check throws IllegalStateException here, while a missing key throws
        // IllegalArgumentException through require.
        check(lenient && value is String && (value == "true" || value == "false")) {
            "设置 $name 必须是布尔值"
        }
        // At this point value is exactly "true" or "false".
        return value == "true"
    }
}
