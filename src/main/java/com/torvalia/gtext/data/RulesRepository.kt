/*
 * Keeps one versioned configuration snapshot of per-app rules, global rules and settings in a
 * local file, and pushes each saved change out to hooked processes. Reads go through
 * store.current(). Writes go through updateConfig or restoreJson, which transform a snapshot
 * inside ConfigStore and then, via saved, hand the new snapshot to ConfigPublisher. The publisher
 * is given two transports: Xposed remote preferences (publishRemote) and a root shell script
 * (publishFallback). Either transport may find a newer version already published; it then rebases
 * the local version past it and resubmits. Service binds trigger reconcileTransportMetadata and
 * retryPublication on a single daemon thread.
 */
package com.torvalia.gtext.data

import android.content.Context
import android.content.SharedPreferences
import io.github.libxposed.service.XposedService
import io.github.libxposed.service.XposedServiceHelper
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor is private; instances come only from get, which passes
 * context.applicationContext.
 */
class RulesRepository private constructor(private val context: Context) {

    private val localFile = File(context.filesDir, LOCAL_SNAPSHOT_NAME)
    /**
     * Snapshots persist to localFile. bootstrapLocal is handed to the store to build an initial
     * snapshot. The store's initializationError gates backup, restore and publication below.
     */
    private val store = ConfigStore(AtomicConfigStorage(localFile), ::bootstrapLocal)
    private val publisher = ConfigPublisher(::publishRemote, ::publishFallback)
    /**
     * A single thread runs the work queued by service binds one task at a time, off the listener
     * callback. Daemon status keeps it from holding the process open.
     */
    private val connectionExecutor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "GText-ConfigConnection").apply { isDaemon = true }
    }

    /**
     * The listener is registered before the first retryPublication. That way, a publication
     * attempt starts even if the service never binds.
     */
    init {
        registerRemoteServiceListener()
        retryPublication()
    }

    val snapshotState get() = store.state
    val publicationState get() = publisher.state

    fun currentSnapshot(): ConfigSnapshot = store.current()
    fun currentPublication(): PublicationResult = publisher.current()

    /**
     * Each read maps the whole current snapshot again, so callers get a newly built list rather
     * than a cached one.
     */
    val appRules: List<AppRule> get() = currentSnapshot().appRules.map(ConfigApp::toAppRule)

    val globalRules: List<Rule> get() = currentSnapshot().globalRules.map(ConfigRule::toRule)

    fun isAppEnabled(packageName: String): Boolean {
        // Packages without an entry count as enabled; only an entry whose enabled is false
        // disables an app.
        return currentSnapshot().appRules.firstOrNull { it.packageName == packageName }?.enabled ?: true
    }

    /**
     * A channel is on unless it is explicitly mapped to false, and keys outside ALL_CHANNELS are
     * ignored. Example: {"web": false, "foo": true} yields [text, menu, notification, canvas].
     */
    fun getEnabledChannels(packageName: String): Set<String> {
        val channels = currentSnapshot().appRules
            .firstOrNull { it.packageName == packageName }
            ?.channels ?: emptyMap()

        return ALL_CHANNELS.filterTo(LinkedHashSet()) { channels[it] != false }
    }

    /**
     * Unknown packages yield an empty list, not the global rules, which are read separately
     * through globalRules.
     */
    fun getRules(packageName: String): List<Rule> {
        return currentSnapshot().appRules
            .firstOrNull { it.packageName == packageName }
            ?.rules
            ?.map(ConfigRule::toRule)
            ?: emptyList()
    }

    val isDeepMode: Boolean get() = currentSnapshot().settings.deepMode

    val activationToastEnabled: Boolean get() = currentSnapshot().settings.activationToast

    val isPaused: Boolean get() = currentSnapshot().settings.paused

    /**
     * This flag lives in prefs as the string "true" or "false", not in the snapshot, so backupJson
     * and publication never carry it.
     */
    val isCaptureEverEnabled: Boolean get() =
        prefs.getString(KEY_CAPTURE_ENABLED, "false") == "true"

    fun markCaptureEverEnabled(): SaveResult = try {
        // Short-circuits so no write happens once the flag is set. commit is synchronous, and its
        // false return becomes a failed SaveResult carrying the current snapshot version.
        val ok = isCaptureEverEnabled || prefs.edit().putString(KEY_CAPTURE_ENABLED, "true").commit()
        SaveResult(ok, currentSnapshot().version, if (ok) "" else "取词设置保存失败")
    } catch (error: Exception) {
        SaveResult(false, currentSnapshot().version, error.message ?: "取词设置保存失败")
    }

    /**
     * A duplicate package throws before anything is added. allowEmpty is true so the rule-count
     * guard in mutateAppRules never blocks this change.
     */
    fun addApp(packageName: String, appName: String): SaveResult =
        mutateAppRules(allowEmpty = true) { apps ->
            if (apps.any { it.packageName == packageName }) {
                throw IllegalArgumentException("该应用已添加")
            }
            apps.add(AppRule(packageName, appName))
        }

    /**
     * An unknown package removes nothing. allowEmpty true lets deleting the only app that holds
     * rules pass the guard.
     */
    fun deleteApp(packageName: String): SaveResult =
        mutateAppRules(allowEmpty = true) { apps ->
            apps.removeAll { it.packageName == packageName }
        }

    fun setAppEnabled(packageName: String, enabled: Boolean): SaveResult =
        mutateAppRules(allowEmpty = true) { apps ->
            val app = apps.firstOrNull { it.packageName == packageName } ?: error("应用已被删除")
            app.enabled = enabled
        }

    fun saveChannels(packageName: String, channels: Map<String, Boolean>): SaveResult =
        mutateAppRules(allowEmpty = true) { apps ->
            val app = apps.firstOrNull { it.packageName == packageName } ?: error("应用已被删除")
            // Channels are replaced, not merged; keys left out of the new map count as enabled
            // again in getEnabledChannels.
            app.channels.clear()
            app.channels.putAll(channels)
        }

    /**
     * Encodes only the app list, without global rules or settings.
     */
    fun getAppRulesJson(): String = ConfigSnapshotCodec.encodeApps(currentSnapshot().appRules)

    /**
     * The mutation edits AppRule copies converted from the snapshot, and the result is converted
     * back. The guard compares total rule counts across all apps. Example: apps holding 3 and 1
     * rules both emptied gives 0 after versus 4 before, so without allowEmpty require throws
     * IllegalArgumentException. If the total was already 0, any result passes.
     */
    fun mutateAppRules(
        allowEmpty: Boolean = false,
        mutation: (MutableList<AppRule>) -> Unit
    ): SaveResult =
        updateConfig { snapshot ->
            val apps = ArrayList(snapshot.appRules.map(ConfigApp::toAppRule))
            mutation(apps)
            // Refuse to drop every app rule unless the caller explicitly allows it.
            require(
                allowEmpty ||
                    apps.sumOf { it.rules.size } > 0 ||
                    snapshot.appRules.sumOf { it.rules.size } == 0
            ) { "拒绝意外清空应用规则" }
            snapshot.copy(appRules = apps.map(AppRule::toConfigApp))
        }

    fun mutateRules(
        appPackage: String,
        appName: String,
        allowEmpty: Boolean = false,
        mutation: (MutableList<Rule>) -> Unit
    ): SaveResult =
        updateConfig { snapshot ->
            val apps = ArrayList(snapshot.appRules)
            // indexOfFirst returns -1 for an unknown package, which getOrNull turns into null, so
            // the next line throws.
            val index = apps.indexOfFirst { it.packageName == appPackage }
            val app = apps.getOrNull(index) ?: error("应用已被删除，请重新添加")
            val rules = ArrayList(app.rules.map(ConfigRule::toRule))
            mutation(rules)
            // This guard is per app: emptying a rule list that had entries needs allowEmpty. Other
            // apps stay as untouched ConfigApp values.
            require(allowEmpty || rules.isNotEmpty() || app.rules.isEmpty()) { "拒绝意外清空应用规则" }
            apps[index] = app.copy(rules = rules.map(Rule::toConfigRule))
            snapshot.copy(appRules = apps)
        }

    fun mutateGlobalRules(
        allowEmpty: Boolean = false,
        mutation: (MutableList<Rule>) -> Unit
    ): SaveResult =
        updateConfig { snapshot ->
            val rules = ArrayList(snapshot.globalRules.map(ConfigRule::toRule))
            mutation(rules)
            // Same guard for the global list: it cannot go from non-empty to empty unless
            // allowEmpty is set.
            require(allowEmpty || rules.isNotEmpty() || snapshot.globalRules.isEmpty()) { "拒绝意外清空全局规则" }
            snapshot.copy(globalRules = rules.map(Rule::toConfigRule))
        }

    /**
     * Both the app and the rule id are checked first, so a missing rule throws instead of yielding
     * an unchanged snapshot. Only the matching app is rebuilt, and every rule in it with that id
     * is toggled.
     */
    fun setRuleEnabled(appPkg: String, ruleId: Long, enabled: Boolean): SaveResult =
        updateConfig { snapshot ->
            val app = snapshot.appRules.firstOrNull { it.packageName == appPkg } ?: error("应用已被删除")
            require(app.rules.any { it.id == ruleId }) { "规则已被删除" }
            snapshot.copy(appRules = snapshot.appRules.map { candidate ->
                if (candidate.packageName == appPkg) {
                    candidate.copy(rules = candidate.rules.map { rule ->
                        if (rule.id == ruleId) rule.copy(enabled = enabled) else rule
                    })
                } else {
                    candidate
                }
            })
        }

    fun saveAppRules(apps: List<AppRule>, allowEmpty: Boolean = false): SaveResult {
        // Round-trips each app through its config form, so the saved list holds only what survives
        // that conversion. The wholesale replacement still passes the mutateAppRules guard.
        val configured = apps.map { it.toConfigApp().toAppRule() }
        return mutateAppRules(allowEmpty) { target ->
            target.clear()
            target.addAll(configured)
        }
    }

    fun saveRules(
        appPackage: String,
        appName: String,
        rules: List<Rule>,
        allowEmpty: Boolean = false,
    ): SaveResult {
        // Rules are normalised through the config form before replacing the app's list; the
        // per-app empty guard still applies.
        val configured = rules.map { it.toConfigRule().toRule() }
        return mutateRules(appPackage, appName, allowEmpty) { target ->
            target.clear()
            target.addAll(configured)
        }
    }

    fun saveGlobalRules(rules: List<Rule>, allowEmpty: Boolean = false): SaveResult {
        // Same normalisation and empty guard for the global list.
        val configured = rules.map { it.toConfigRule().toRule() }
        return mutateGlobalRules(allowEmpty) { target ->
            target.clear()
            target.addAll(configured)
        }
    }

    /**
     * Settings changes go through updateConfig like rule changes, so they are persisted and, when
     * changed, published.
     */
    fun setDeepMode(enabled: Boolean): SaveResult =
        updateConfig { snapshot ->
            snapshot.copy(settings = snapshot.settings.copy(deepMode = enabled))
        }

    fun setActivationToastEnabled(enabled: Boolean): SaveResult =
        updateConfig { snapshot ->
            snapshot.copy(settings = snapshot.settings.copy(activationToast = enabled))
        }

    fun setPaused(paused: Boolean): SaveResult =
        updateConfig { snapshot ->
            snapshot.copy(settings = snapshot.settings.copy(paused = paused))
        }

    @Throws(JSONException::class)
    fun backupJson(): String {
        // check throws IllegalStateException with the initialization error as its message, so no
        // backup is produced from a store that failed to initialize.
        check(store.initializationError == null) { store.initializationError ?: "" }
        return BackupCodec.encode(currentSnapshot())
    }

    /**
     * After a failed initialization, the backup must pass requireCompleteForRecovery first;
     * otherwise the result is a failure with a null version. The decoded snapshot keeps the
     * store's current version rather than the one inside the backup.
     */
    fun restoreJson(json: String): SaveResult {
        if (store.initializationError != null) {
            try {
                BackupCodec.requireCompleteForRecovery(json)
            } catch (error: Exception) {
                return SaveResult(
                    false,
                    null,
                    error.message ?: "恢复备份不完整，原数据已保留"
                )
            }
        }
        val result = saved(store.update(true) { snapshot ->
            BackupCodec.decode(json, snapshot).copy(version = snapshot.version)
        })
        if (!result.success) return result
        return result.copy(message = "配置已恢复并保存到本机，正在发布")
    }

    /**
     * If the store failed to initialize, the publisher is told it is unavailable and nothing is
     * submitted. Otherwise the current snapshot is resubmitted, even if it was already published.
     */
    fun retryPublication() {
        store.initializationError?.let { error ->
            publisher.unavailable(error)
            return
        }
        publisher.submit(store.current())
    }

    /**
     * The PublicationResult is discarded here; use awaitPublished to inspect it.
     */
    fun awaitSync(timeoutMs: Long = 5000L) {
        awaitPublished(currentSnapshot().version, timeoutMs)
    }

    fun awaitPublished(version: ConfigVersion, timeoutMs: Long = 5000L): PublicationResult =
        publisher.await(version, timeoutMs)

    fun updateConfig(transform: (ConfigSnapshot) -> ConfigSnapshot): SaveResult =
        saved(store.update(transform = transform))

    /**
     * Only successful changes are published. The store's unchanged-config message skips a
     * redundant publish.
     */
    private fun saved(result: SaveResult): SaveResult {
        if (result.success && result.message != "配置未变化") {
            publisher.submit(store.current())
        }
        return result
    }

    /**
     * Checks run in order: service bound, then the snapshot is still current, then no newer remote
     * version, then write. Example: publishing (5,3) while remote holds (6,1) calls
     * rebasePast((6,1)), submits the rebased current snapshot, and reports SUPERSEDED for this
     * attempt.
     */
    private fun publishRemote(snapshot: ConfigSnapshot): TransportResult {
        val service = remoteService
            ?: return TransportResult(PublishOutcome.UNAVAILABLE, "远程通道未连接")
        // A snapshot older than the store's current one is skipped, because the newer one is
        // submitted separately.
        if (snapshot.version < store.current().version) {
            return TransportResult(PublishOutcome.SUPERSEDED, "等待发布最新版本")
        }
        val remote = service.getRemotePreferences(REMOTE_PREFS_NAME)
        val remoteVersion = remote.getString(REMOTE_SNAPSHOT_KEY, null)?.let(::readVersion)
        if (remoteVersion != null && remoteVersion > snapshot.version) {
            val result = store.rebasePast(remoteVersion)
            if (result.success) publisher.submit(store.current())
            return TransportResult(PublishOutcome.SUPERSEDED, result.message)
        }
        // commit is synchronous, so the outcome reflects whether the remote preferences actually
        // stored the payload.
        val stored = remote.edit().putString(
            REMOTE_SNAPSHOT_KEY,
            ConfigSnapshotCodec.encode(snapshot)
        ).commit()
        return TransportResult(
            if (stored) PublishOutcome.PUBLISHED else PublishOutcome.FAILED,
            if (stored) "远程通道已发布" else "远程通道发布失败；配置仍在本机"
        )
    }

    /**
     * Uses the same stale and newer-version checks as publishRemote, but reads the published
     * version through readTmpVersion.
     */
    private fun publishFallback(snapshot: ConfigSnapshot): TransportResult {
        if (snapshot.version < store.current().version) {
            return TransportResult(PublishOutcome.SUPERSEDED, "兜底等待最新版本")
        }
        readTmpVersion()?.takeIf { it > snapshot.version }?.let { published ->
            val result = store.rebasePast(published)
            if (result.success) {
                publisher.submit(store.current())
            }
            return TransportResult(PublishOutcome.SUPERSEDED, result.message)
        }

        // The payload goes to a temp file in cacheDir and is fsynced before the script runs.
        // finally deletes it on every path.
        val payload = File.createTempFile("gtext-config-", ".json", context.cacheDir)
        var process: Process? = null
        return try {
            FileOutputStream(payload).use { output ->
                output.write(ConfigSnapshotCodec.encode(snapshot).toByteArray(Charsets.UTF_8))
                output.fd.sync()
            }
            val command = ConfigRootPublication.script(
                stagedPath = localFile.absolutePath,
                checkedPath = payload.absolutePath,
                version = snapshot.version,
                stagingSuffix = UUID.randomUUID().toString()
            )
            // Stderr is merged into stdout, so the text parsed for NEWER_VERSION_EXIT includes any
            // error output.
            process = ProcessBuilder("su", "-c", command)
                .redirectErrorStream(true)
                .start()
            // Exit codes other than 0 are reported by the root publication script.
            val result = if (!process.waitFor(3, TimeUnit.SECONDS)) {
                process.destroy()
                TransportResult(PublishOutcome.FAILED, "Root 兜底发布超时；迟到写入仍受版本锁保护")
            } else when (process.exitValue()) {
                0 -> TransportResult(PublishOutcome.PUBLISHED, "兜底通道已发布")
                75 -> TransportResult(PublishOutcome.SUPERSEDED, "兜底跳过旧版本")
                74 -> TransportResult(PublishOutcome.FAILED, "兜底发布锁正忙，请重试")
                73 -> TransportResult(PublishOutcome.FAILED, "设备不支持 flock，兜底未写入")
                ConfigRootPublication.NEWER_VERSION_EXIT -> {
                    val published = ConfigRootPublication.observedVersion(
                        process.inputStream.bufferedReader(Charsets.UTF_8).readText()
                    )
                    if (published == null) {
                        TransportResult(PublishOutcome.FAILED, "兜底返回的版本信息无效")
                    } else {
                        val rebased = store.rebasePast(published)
                        if (rebased.success) {
                            publisher.submit(store.current())
                        }
                        TransportResult(
                            PublishOutcome.SUPERSEDED,
                            if (rebased.success) "发现旧安装残留版本，正在重新发布本机配置" else rebased.message
                        )
                    }
                }
                else -> TransportResult(
                    PublishOutcome.FAILED,
                    "Root 兜底发布失败（${process.exitValue()}）"
                )
            }
            // Only a FAILED outcome sets the flag; PUBLISHED and SUPERSEDED clear it.
            tmpWriteFailed = result.outcome == PublishOutcome.FAILED
            result
        } catch (error: Exception) {
            tmpWriteFailed = true
            TransportResult(PublishOutcome.FAILED, "Root 兜底发布失败：${error.message}")
        } finally {
            payload.delete()
            // Stream-closing errors are swallowed so cleanup cannot replace the returned result.
            try {
                process?.inputStream?.close()
                process?.outputStream?.close()
                process?.errorStream?.close()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * The epoch is the later of the wall clock (at least 1) and one past the installed fallback
     * epoch. Example: the clock reads 0 and the installed epoch is 41, so the epoch is 42 and the
     * version (42,1). addExact throws rather than wrapping at Long.MAX_VALUE.
     */
    private fun bootstrapLocal(): ConfigSnapshot {
        val installed = readTmpVersion()
        val wallTimeEpoch = System.currentTimeMillis().coerceAtLeast(1L)
        // The new epoch must be past any version already published through the fallback file.
        val epoch = kotlin.math.max(
            wallTimeEpoch,
            installed?.let { value ->
                Math.addExact(value.epoch, 1L)
            } ?: 1L
        )

        val version = ConfigVersion(epoch, 1L)
        val legacyKeys = listOf(
            KEY_APP_RULES,
            KEY_GLOBAL_RULES,
            KEY_ACTIVATION_TOAST,
            KEY_PAUSED,
            KEY_DEEP_MODE
        )
        // Without any legacy key, an empty snapshot at the new version is returned. Otherwise
        // legacy prefs are decoded, and a missing rules key reads as "[]".
        val hasLegacy = legacyKeys.any { prefs.contains(it) }
        if (!hasLegacy) {
            return ConfigSnapshot(version)
        }

        val appJson = prefs.getString(KEY_APP_RULES, "[]")
            ?: throw IllegalStateException("旧应用规则为空值")
        val globalJson = prefs.getString(KEY_GLOBAL_RULES, "[]")
            ?: throw IllegalStateException("旧全局规则为空值")

        return ConfigSnapshotCodec.decodeLegacy(
            appRulesJson = appJson,
            globalRulesJson = globalJson,
            settings = ReplacementSettings(
                activationToast = readLocalSetting(KEY_ACTIVATION_TOAST, true),
                paused = readLocalSetting(KEY_PAUSED, false),
                deepMode = readLocalSetting(KEY_DEEP_MODE, true)
            ),
            version = version
        )
    }

    /**
     * A missing key yields the default; any stored string other than "true" or "false" throws
     * IllegalStateException.
     */
    private fun readLocalSetting(key: String, defaultValue: Boolean): Boolean {
        val raw = prefs.getString(key, defaultValue.toString())
        if (raw != "true" && raw != "false") {
            error("旧设置 $key 无效")
        }
        return raw == "true"
    }

    /**
     * A read or parse failure returns null, the same as an absent file.
     */
    private fun readTmpVersion(): ConfigVersion? {
        return try {
            val file = File(TMP_SNAPSHOT_PATH)
            if (file.exists()) readVersion(file.readText()) else null
        } catch (ignored: Exception) {
            null
        }
    }

    /**
     * Both fields must be positive numbers. Example: {"epoch":3,"revision":0} yields null, as do
     * missing or non-numeric fields.
     */
    private fun readVersion(raw: String): ConfigVersion? {
        return try {
            val json = JSONObject(raw)
            val epoch = json.getLong("epoch")
            val revision = json.getLong("revision")
            if (epoch > 0L && revision > 0L) ConfigVersion(epoch, revision) else null
        } catch (ignored: Exception) {
            null
        }
    }

    /**
     * Takes the highest version found on either transport and rebases past it only if it exceeds
     * the current one; a failed remote read counts as no version. This runs before
     * retryPublication on the connection thread.
     */
    private fun reconcileTransportMetadata() {
        if (store.initializationError != null) return
        val remoteVersion = try {
            remoteService
                ?.getRemotePreferences(REMOTE_PREFS_NAME)
                ?.getString(REMOTE_SNAPSHOT_KEY, null)
                ?.let(::readVersion)
        } catch (ignored: Exception) {
            null
        }
        listOfNotNull(remoteVersion, readTmpVersion()).maxOrNull()
            ?.takeIf { it > store.current().version }
            ?.let { version ->
                store.rebasePast(version)
            }
    }

    private fun registerRemoteServiceListener() {
        // If registration throws, remoteService stays null and publishRemote keeps reporting
        // UNAVAILABLE.
        try {
            XposedServiceHelper.registerListener(
                object : XposedServiceHelper.OnServiceListener {
                    override fun onServiceBind(service: XposedService) {
                        // Both fields are set before the work is queued, so the queued task
                        // already sees the bound service.
                        remoteService = service
                        remoteServiceConnected = true
                        connectionExecutor.execute {
                            reconcileTransportMetadata()
                            retryPublication()
                        }
                    }

                    override fun onServiceDied(service: XposedService) {
                        // The identity check keeps a death notice for an older service from
                        // clearing a newer binding.
                        if (remoteService === service) {
                            remoteService = null
                            remoteServiceConnected = false
                        }
                    }
                }
            )
        } catch (ignored: Exception) {
        }
    }

    /**
     * Fetched from the context on every access, using the app's own package name.
     */
    private val prefs: SharedPreferences
        get() = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    companion object {
        private const val TAG = "GText"
        const val REMOTE_PREFS_NAME = "com.torvalia.gtext"
        const val KEY_APP_RULES = "app_rules"
        const val KEY_GLOBAL_RULES = "global_rules"
        const val KEY_ACTIVATION_TOAST = "activation_toast"
        const val KEY_PAUSED = "paused"
        const val KEY_DEEP_MODE = "deep_mode"
        const val KEY_CAPTURE_ENABLED = "capture_ever_enabled"

        const val CHANNEL_TEXT = "text"
        const val CHANNEL_MENU = "menu"
        const val CHANNEL_NOTIFICATION = "notification"
        const val CHANNEL_WEB = "web"
        const val CHANNEL_CANVAS = "canvas"
        val ALL_CHANNELS = listOf(CHANNEL_TEXT, CHANNEL_MENU, CHANNEL_NOTIFICATION, CHANNEL_WEB, CHANNEL_CANVAS)

        @Volatile
        private var instance: RulesRepository? = null

        // Double-checked locking: the @Volatile read skips the lock once set, and the second check
        // inside synchronized stops two threads from both constructing.
        fun get(context: Context): RulesRepository {
            return instance ?: synchronized(this) {
                instance ?: RulesRepository(context.applicationContext).also { instance = it }
            }
        }

        // Written only by the service listener and read by publishRemote and
        // reconcileTransportMetadata; @Volatile makes writes visible across threads.
        @Volatile
        var remoteService: XposedService? = null
            private set

        @Volatile
        var remoteServiceConnected: Boolean = false
            private set

        // Set by publishFallback after each attempt, including the exception path.
        @Volatile
        var tmpWriteFailed: Boolean = false
            private set
    }
}
