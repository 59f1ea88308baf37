/*
 * Converts between backup JSON and configuration snapshots. decode checks the schema marker and
 * reads each rule section, given either as an array or as a string holding a JSON array. It then
 * checks every regex and style and merges the result with a base snapshot. A section missing from
 * the backup keeps the base's rules, while a present section replaces them, with clashing ids
 * renumbered. encode writes schema 1, both rule sections, three settings and a timestamp.
 * requireCompleteForRecovery only checks that a source has every part needed for a restore.
 */
package com.torvalia.gtext.data

import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject

object BackupCodec {

    fun decode(
        backup: String,
        base: ConfigSnapshot = ConfigSnapshot(ConfigVersion(0L, 0L)),
    ): ConfigSnapshot {
        val data = JSONObject(backup)

        fun section(key: String): String {
            // An absent section parses as an empty array, but the later data.has checks put the
            // base rules in its place.
            if (!data.has(key)) return "[]"
            val value = data.get(key)
            return when (value) {
                is String -> value
                is JSONArray -> value.toString()
                else -> throw IllegalArgumentException("$key \u5fc5\u987b\u662f\u6570\u7ec4\u6216 JSON \u6570\u7ec4\u5b57\u7b26\u4e32")
            }
        }

        val schema = data.opt("schema")
        // Schema may be absent. If present, it must be an integer value equal to 1, so a string or
        // a fractional number is rejected.
        if (schema != null && (schema !is Int && schema !is Long || (schema as Number).toLong() != 1L)) {
            throw IllegalArgumentException("\u4e0d\u652f\u6301\u7684\u5907\u4efd\u683c\u5f0f\u7248\u672c")
        }
        if (!data.has("app_rules") && !data.has("global_rules")) {
            throw IllegalArgumentException("\u5907\u4efd\u7f3a\u5c11 app_rules \u6216 global_rules")
        }
        // Settings from the backup are parsed over the base settings; without a settings object
        // the base settings are kept as they are.
        val parsed = ConfigSnapshotCodec.decodeLegacy(
            appRulesJson = section("app_rules"),
            globalRulesJson = section("global_rules"),
            settings = if (data.has("settings")) {
                ConfigSnapshotCodec.parseSettings(data.getJSONObject("settings"), base.settings, true)
            } else base.settings,
        )
        // Gathers every parsed rule, app rules first, so their ids can be counted as taken when
        // ids are reassigned.
        val backupRules = buildList {
            parsed.appRules.forEach { addAll(it.rules) }
            addAll(parsed.globalRules)
        }
        // Pairs each rule with its JSON path so any error names the exact entry.
        val incomingRefs = buildList {
            parsed.appRules.forEachIndexed { appIndex, app ->
                app.rules.forEachIndexed { ruleIndex, rule ->
                    add("app_rules[$appIndex].rules[$ruleIndex]" to rule)
                }
            }
            parsed.globalRules.forEachIndexed { index, rule ->
                add("global_rules[$index]" to rule)
            }
        }
        incomingRefs.forEach { (path, rule) ->
            if (rule.isRegex) {
                try {
                    // The pattern is compiled with the rule's case option only to check it. One
                    // invalid pattern rejects the whole backup, and the message shows the
                    // pattern's first 40 characters.
                    Regex(
                        rule.originalText,
                        if (rule.ignoreCase) setOf(RegexOption.IGNORE_CASE) else emptySet(),
                    )
                } catch (error: Exception) {
                    throw IllegalArgumentException(
                        "$path \u6b63\u5219\u300c${rule.originalText.take(40)}\u300d\u65e0\u6548\uff1a${error.message}",
                        error,
                    )
                }
            }
            val style = rule.style
            // A style must be empty, one of three fixed names, or color:# with 6 or 8 hex digits,
            // such as color:#FF0000 or color:#FF000080.
            if (style !in setOf("", "bold", "italic", "bold_italic") &&
                !Pattern.compile("color:#[0-9a-fA-F]{6}([0-9a-fA-F]{2})?").matcher(style).matches()
            ) {
                throw IllegalArgumentException("$path \u5305\u542b\u4e0d\u652f\u6301\u7684\u6837\u5f0f\uff1a$style")
            }
        }
        // Only base rules whose section is absent from the backup are kept. Their ids are reserved
        // up front so no incoming rule can take them.
        val baseIds = buildSet {
            if (!data.has("app_rules")) {
                base.appRules.forEach { app ->
                    app.rules.forEach { add(it.id) }
                }
            }
            if (!data.has("global_rules")) {
                base.globalRules.forEach { add(it.id) }
            }
        }
        val reserved = baseIds.toMutableSet()
        val backupIds = backupRules.map(ConfigRule::id)
        // Backup ids count as taken too, so a renumbered rule cannot claim an id that a later
        // backup rule still holds. For backup ids [5, 5, 1], the first 5 is kept; the second gets
        // 2, because 1 is taken; then 1 is kept.
        val candidateIds = baseIds + backupIds
        var nextAvailableId = 1L

        // Keeps the rule's id if still free, otherwise gives it the lowest id unused anywhere.
        fun assign(rule: ConfigRule): ConfigRule {
            if (reserved.add(rule.id)) {
                return rule
            }
            while (nextAvailableId in candidateIds || nextAvailableId in reserved) {
                nextAvailableId++
            }
            val id = nextAvailableId
            nextAvailableId++
            reserved += id
            return rule.copy(id = id)
        }

        val appRules = if (data.has("app_rules")) {
            parsed.appRules.map { app -> app.copy(rules = app.rules.map(::assign)) }
        } else base.appRules
        val globalRules = if (data.has("global_rules")) {
            parsed.globalRules.map(::assign)
        } else base.globalRules
        val snapshot = parsed.copy(appRules = appRules, globalRules = globalRules)
        // The merged snapshot, not only the backup data, is checked before it is frozen and
        // returned.
        ConfigSnapshotCodec.validate(snapshot, false)
        return snapshot.frozen()
    }

    fun encode(snapshot: ConfigSnapshot, backupTime: Long = System.currentTimeMillis()): String {
        // Settings values are written through toString, and rules go through the same snapshot
        // encoders that decode's counterpart reads.
        val data = JSONObject()
            .put("schema", 1)
            .put("app_rules", ConfigSnapshotCodec.encodeApps(snapshot.appRules))
            .put("global_rules", ConfigSnapshotCodec.encodeRules(snapshot.globalRules))
            .put(
                "settings",
                JSONObject()
                    .put("activation_toast", snapshot.settings.activationToast.toString())
                    .put("paused", snapshot.settings.paused.toString())
                    .put("deep_mode", snapshot.settings.deepMode.toString()),
            )
            .put("backup_time", backupTime)
        // Pretty-printed with two-space indentation.
        return data.toString(2)
    }

    /**
     * Stricter than decode: both rule sections and a settings object with all three keys must be
     * present. Only presence is checked, not whether the contents are valid.
     */
    internal fun requireCompleteForRecovery(source: String) {
        val root = JSONObject(source)
        val settings = root.optJSONObject("settings")
        if (!root.has("app_rules") ||
            !root.has("global_rules") ||
            settings == null ||
            listOf("activation_toast", "paused", "deep_mode").any { !settings.has(it) }
        ) {
            throw IllegalArgumentException("\u5f53\u524d\u914d\u7f6e\u65e0\u6cd5\u8bfb\u53d6\uff1b\u6062\u590d\u5907\u4efd\u5fc5\u987b\u5305\u542b\u4e24\u6bb5\u89c4\u5219\u548c\u5b8c\u6574\u7684\u4e09\u9879 settings\uff0c\u539f\u6570\u636e\u5df2\u4fdd\u7559")
        }
    }
}
