/*
 * Drives RulesRepository, ConfigStore, ConfigSnapshotCodec and ConfigPublisher under Robolectric
 * against the app's files directory, the legacy shared preferences and the libxposed service
 * helper. Each test starts a repository as a new process would. The tests then check version
 * numbering across saves and restarts, refusals of invalid snapshots and backups, the order of
 * publications, migration from legacy preferences, and publishing to remote preferences once a
 * service is attached.
 */
package com.torvalia.gtext.data

import android.content.Context
import io.github.libxposed.service.RemotePreferences
import io.github.libxposed.service.XposedService
import io.github.libxposed.service.XposedServiceHelper
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class RulesRepositoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * This is the stored snapshot file, which the tests read, overwrite and delete directly.
     */
    private val localFile get() = File(context.filesDir, LOCAL_SNAPSHOT_NAME)

    /** Drops the process-wide instance and any bound service, as a new process start would. */
    private fun freshRepository(): RulesRepository {
        XposedServiceHelper.detach()
        // Clears the static instance field by reflection, so RulesRepository.get builds a new
        // repository instead of returning the cached one.
        RulesRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        return RulesRepository.get(context)
    }

    /**
     * Detaching after each test keeps a service attached in one test from reaching the next.
     */
    @After
    fun unbind() = XposedServiceHelper.detach()

    @Test
    fun savedRuleSurvivesStoreRestartWithVersionsAsTheStoreSays() {
        val repository = freshRepository()
        val start = repository.currentSnapshot().version
        // A fresh store starts at revision 1, and each saved change adds one: addApp gives 2 and
        // the first rule gives 3.
        assertEquals(1L, start.revision)
        assertEquals(ConfigVersion(start.epoch, 2), repository.addApp("com.example.app", "示例").version)
        val saved = repository.mutateRules("com.example.app", "示例") {
            it += Rule(originalText = "Hello", replacementText = "你好", ignoreCase = true)
        }
        assertEquals(SaveResult(true, ConfigVersion(start.epoch, 3), "已保存到本机"), saved)
        // A mutation that changes nothing is not saved and reports the unchanged message.
        assertEquals("配置未变化", repository.mutateRules("com.example.app", "示例") {}.message)
        // Text that UTF-8 cannot carry fails the save, and the stored file keeps the last save.
        val stored = localFile.readText()
        assertFalse(repository.mutateRules("com.example.app", "示例") { it += Rule(originalText = "\uD800", replacementText = "x") }.success)
        assertEquals(stored, localFile.readText())

        // The bootstrap lambda throws, so this store must load the existing file rather than
        // create one.
        val restarted = ConfigStore(AtomicConfigStorage(localFile)) { error("bootstrap must not run") }
        assertNull(restarted.initializationError)
        assertEquals(repository.currentSnapshot(), restarted.current())
        assertEquals("你好", freshRepository().getRules("com.example.app").single().replacementText)
        // Rebasing past a newer version starts the next epoch at revision 1.
        assertEquals(ConfigVersion(start.epoch + 8, 1), restarted.rebasePast(ConfigVersion(start.epoch + 7, 9)).version)
        // The next update stays in the new epoch and raises the revision from 1 to 2.
        assertEquals(ConfigVersion(start.epoch + 8, 2), restarted.update { it.copy(globalRules = listOf(ConfigRule(1, "a", "b"))) }.version)
    }

    @Test
    fun invalidSnapshotsAreRefusedWithTheirPath() {
        // Builds a complete schema 1 snapshot at version 5/1 from the given app and global rule
        // arrays.
        fun snapshot(apps: String, global: String = "[]") =
            "{\"schema\":1,\"epoch\":5,\"revision\":1,\"app_rules\":$apps,\"global_rules\":$global," +
                "\"settings\":{\"activation_toast\":true,\"paused\":false,\"deep_mode\":true}}"
        fun refusal(json: String) = runCatching { ConfigSnapshotCodec.decode(json) }.exceptionOrNull()!!
        val rule = "{\"id\":1,\"originalText\":\"a\",\"replacementText\":\"b\"}"

        // Ids must be unique across app and global rules, so id 1 in both places is refused at the
        // global entry.
        assertEquals(
            "global_rules[0].id 缺失或重复：1",
            refusal(snapshot("[{\"packageName\":\"com.a\",\"rules\":[$rule]}]", "[$rule]")).message
        )
        // The second rule's originalText is a number, so decode throws IllegalArgumentException at
        // rules[1].
        val badType = refusal(snapshot("[{\"packageName\":\"com.a\",\"rules\":[{\"id\":2,\"originalText\":\"x\",\"replacementText\":\"y\"},{\"id\":3,\"originalText\":5,\"replacementText\":\"y\"}]}]"))
        assertTrue(badType is IllegalArgumentException)
        assertEquals("app_rules[0].rules[1].originalText 必须是字符串", badType.message)

        // An unknown channel in the stored file keeps the store from loading and from saving over it.
        localFile.writeText(snapshot("[{\"packageName\":\"com.a\",\"rules\":[],\"channels\":{\"sms\":true}}]"))
        val store = ConfigStore(AtomicConfigStorage(localFile)) { error("bootstrap must not run") }
        assertEquals("配置未载入，原数据已保留：app_rules[0].channels 包含未知替换通道", store.initializationError)
        assertFalse(store.update { it }.success)

        // An invalid regex in a restored backup reaches the user with its path (a complete backup
        // may replace the unreadable file, so it gets as far as decoding).
        val restored = freshRepository().restoreJson(
            "{\"app_rules\":[{\"packageName\":\"com.a\",\"rules\":[{\"originalText\":\"([\",\"replacementText\":\"x\",\"isRegex\":true}]}]," +
                "\"global_rules\":[],\"settings\":{\"activation_toast\":\"true\",\"paused\":\"false\",\"deep_mode\":\"true\"}}"
        )
        assertFalse(restored.success)
        assertTrue(restored.message, restored.message.startsWith("app_rules[0].rules[0] 正则「([」无效"))
        assertEquals("配置版本无效", refusal(snapshot("[]").replace("\"epoch\":5", "\"epoch\":0")).message)
    }

    @Test
    fun olderSnapshotSubmittedWhileANewerPublishesIsNotPublishedAfterIt() {
        val older = ConfigSnapshot(ConfigVersion(5, 1))
        val newer = ConfigSnapshot(ConfigVersion(5, 2))
        val published = mutableListOf<ConfigVersion>()
        lateinit var publisher: ConfigPublisher
        // The executor runs each task at once on the calling thread, so the nested submit happens
        // inside the remote call for the newer snapshot.
        publisher = ConfigPublisher(
            remote = { snapshot ->
                published += snapshot.version
                // A save that read the older snapshot submits it while the newer one publishes.
                if (snapshot == newer) publisher.submit(older)
                TransportResult(PublishOutcome.PUBLISHED, "")
            },
            fallback = { TransportResult(PublishOutcome.UNAVAILABLE, "") },
            executor = { it.run() }
        )
        publisher.submit(newer)
        // Only 5/2 is published, and the older 5/1 submitted during that publication is never
        // sent.
        assertEquals(listOf(newer.version), published)
    }

    @Test
    fun legacyPreferencesMigrateOnFirstStart() {
        // Legacy preferences hold both sections as JSON strings and each setting as a string. One
        // app rule has no id, and two rules share id 5.
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit()
            .putString("app_rules", "[{\"packageName\":\"com.a\",\"appName\":\"A\",\"rules\":[{\"originalText\":\"x\",\"replacementText\":\"y\"},{\"id\":5,\"originalText\":\"z\",\"replacementText\":\"w\"}]}]")
            .putString("global_rules", "[{\"id\":5,\"originalText\":\"g\",\"replacementText\":\"h\",\"isRegex\":true}]")
            .putString("paused", "true")
            .commit()
        val repository = freshRepository()
        // The rule without an id takes 1, and the app's id 5 is kept. The global rule, which
        // clashes with that 5, takes 2.
        assertEquals(listOf(1L, 5L), repository.getRules("com.a").map { it.id })
        assertEquals(listOf(2L), repository.globalRules.map { it.id })
        assertTrue(repository.isPaused)
        // deep_mode is absent from the legacy settings and comes out true.
        assertTrue(repository.isDeepMode)
        // The migrated snapshot is saved as revision 1 and written to the local file.
        assertEquals(1L, repository.currentSnapshot().version.revision)
        assertTrue(localFile.exists())

        // A legacy setting that is neither "true" nor "false" stops the migration and every save.
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit().putString("deep_mode", "yes").commit()
        // Deleting the file makes the next repository migrate again, this time with the bad value.
        localFile.delete()
        val failed = freshRepository().addApp("com.b", "B")
        assertFalse(failed.success)
        assertEquals("配置未载入，原数据已保留：旧设置 deep_mode 无效", failed.message)
    }

    @Test
    fun publishesThroughRemotePreferencesOnlyWithAService() {
        val repository = freshRepository()
        // With no service attached, the remote outcome is UNAVAILABLE. awaitPublished gets the
        // version to wait for and a limit of 10_000.
        val offline = repository.awaitPublished(repository.currentSnapshot().version, 10_000)
        assertEquals(PublishOutcome.UNAVAILABLE, offline.remote)
        assertTrue(offline.message, offline.message.startsWith("远程通道未连接"))

        val remote = RemotePreferences.forGroup("com.torvalia.gtext")
        // Clearing the group first means the snapshot read back below can only come from this
        // publication.
        remote.edit().clear().commit()
        XposedServiceHelper.attach(XposedService("TestFramework", "1.0", 1))
        // setPaused saves a new version, and waiting for that version confirms it reached the
        // remote preferences.
        val version = repository.setPaused(true).version!!
        val published = repository.awaitPublished(version, 10_000)
        assertEquals(PublishOutcome.PUBLISHED, published.remote)
        // The remote copy stored under REMOTE_SNAPSHOT_KEY decodes to exactly the repository's
        // current snapshot.
        assertEquals(repository.currentSnapshot(), ConfigSnapshotCodec.decode(remote.getString(REMOTE_SNAPSHOT_KEY, null)!!))
        assertTrue(repository.isPaused)
    }
}
