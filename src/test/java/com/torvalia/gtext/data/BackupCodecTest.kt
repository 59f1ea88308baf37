/*
 * Round-trips a frozen ConfigSnapshot through BackupCodec.encode and decode. It also checks how
 * decode renumbers clashing rule ids, fills missing sections from a base snapshot, and refuses bad
 * input with a message that names the field.
 */
package com.torvalia.gtext.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class BackupCodecTest {

    @Test
    fun encodeThenDecodeKeepsEverythingButTheVersion() {
        val snapshot = ConfigSnapshot(
            ConfigVersion(9, 4),
            appRules = listOf(
                ConfigApp(
                    "com.a", "应用 A",
                    listOf(ConfigRule(3, "(\\d+)", "$1 个", isRegex = true, style = "bold"), ConfigRule(8, "x", "y", enabled = false)),
                    enabled = false,
                    channels = mapOf("web" to false, "text" to true)
                )
            ),
            globalRules = listOf(ConfigRule(4, "Hi", "你好", ignoreCase = true, style = "color:#FF000080")),
            settings = ReplacementSettings(activationToast = false, paused = true, deepMode = false)
        ).frozen()
        // The decoded snapshot comes back with version 0/0, so only that field is reset before the
        // comparison.
        assertEquals(snapshot.copy(version = ConfigVersion(0, 0)), BackupCodec.decode(BackupCodec.encode(snapshot)))
    }

    @Test
    fun duplicateIdsAreRenumberedAndAPartialBackupKeepsTheBaseSection() {
        val base = ConfigSnapshot(
            ConfigVersion(5, 2),
            appRules = listOf(ConfigApp("com.old", "Old", listOf(ConfigRule(7, "o", "p")))),
            globalRules = listOf(ConfigRule(3, "g", "h")),
            settings = ReplacementSettings(paused = true)
        )
        // Sections may also be strings holding a JSON array, as older backups wrote them.
        val rules = "[{\"id\":1,\"originalText\":\"a\",\"replacementText\":\"1\"},{\"id\":1,\"originalText\":\"b\",\"replacementText\":\"2\"},{\"id\":3,\"originalText\":\"c\",\"replacementText\":\"3\"}]"
        // JSONObject.quote turns the app list into a JSON string, the older section form, and the
        // backup has no global_rules or settings section.
        val backup = "{\"schema\":1,\"app_rules\":" + org.json.JSONObject.quote("[{\"packageName\":\"com.a\",\"rules\":$rules}]") + "}"
        val decoded = BackupCodec.decode(backup, base)

        val app = decoded.appRules.single()
        // Without an appName in the backup, the package name is used as the app name.
        assertEquals("com.a" to "com.a", app.packageName to app.appName)
        // The base's global id 3 is kept for the base; the imported duplicate 1 and the clashing 3 take 2 and 4.
        assertEquals(listOf(1L, 2L, 4L), app.rules.map { it.id })
        assertEquals(listOf("a", "b", "c"), app.rules.map { it.originalText })
        // The missing sections come from the base unchanged.
        assertEquals(base.globalRules, decoded.globalRules)
        assertEquals(base.settings, decoded.settings)
    }

    @Test
    fun unusableBackupsAreRefusedWithTheReason() {
        // Returns the message of the exception decode throws, and the !! makes the test fail if
        // decode succeeds instead.
        fun refusal(json: String) = runCatching { BackupCodec.decode(json) }.exceptionOrNull()!!.message!!
        // A schema other than 1 is refused, and the later cases omit schema and fail for other
        // reasons.
        assertEquals("不支持的备份格式版本", refusal("{\"schema\":2,\"global_rules\":[]}"))
        assertEquals("备份缺少 app_rules 或 global_rules", refusal("{\"settings\":{}}"))
        // The index in the message counts from 0, so the second rule is reported as
        // global_rules[1].
        assertEquals(
            "global_rules[1] 包含不支持的样式：underline",
            refusal("{\"global_rules\":[{\"originalText\":\"a\",\"replacementText\":\"b\"},{\"originalText\":\"c\",\"replacementText\":\"d\",\"style\":\"underline\"}]}")
        )
        // An empty originalText is refused, and the message starts with its path.
        assertTrue(refusal("{\"global_rules\":[{\"originalText\":\"\",\"replacementText\":\"b\"}]}").startsWith("global_rules[0].originalText"))
    }
}
