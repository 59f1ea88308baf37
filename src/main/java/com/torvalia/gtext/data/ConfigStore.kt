/*
 * Holds the current config snapshot in a StateFlow. At construction it loads the snapshot from
 * storage, or writes a bootstrap snapshot when storage is empty. All writes run under one lock and
 * persist to storage before the new state is published. update saves a transformed snapshot with a
 * bumped version, and rebasePast moves the epoch past a given version. A failed load blocks every
 * unforced write until a forced update succeeds.
 */
package com.torvalia.gtext.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ConfigStore(
    private val storage: ConfigStorage,
    private val bootstrap: () -> ConfigSnapshot
) {
    private val lock = Any()
    /**
     * This placeholder version (0, 0) stays if loading fails; epoch 0 marks a store that has never
     * been saved.
     */
    private val mutableState = MutableStateFlow(ConfigSnapshot(ConfigVersion(0L, 0L)))
    val state: StateFlow<ConfigSnapshot> = mutableState.asStateFlow()
    @Volatile
    var initializationError: String? = null
        private set

    init {
        try {
            val encoded = storage.read()
            val loaded = if (encoded != null) {
                ConfigSnapshotCodec.decode(encoded)
            } else {
                bootstrap().frozen().also { storage.write(ConfigSnapshotCodec.encode(it)) }
            }
            mutableState.value = loaded
        } catch (exception: Exception) {
            // After a read, decode or bootstrap-write failure the placeholder snapshot remains,
            // and this error refuses writes unless they are forced.
            initializationError = "配置未载入，原数据已保留：${exception.message}"
        }
    }

    fun current(): ConfigSnapshot = mutableState.value

    fun rebasePast(version: ConfigVersion): SaveResult = synchronized(lock) {
        val snapshot = current()
        when {
            initializationError != null -> SaveResult(false, null, initializationError!!)
            // A version at or below the current one needs no change, so this reports success with
            // the current version.
            version <= snapshot.version -> SaveResult(true, snapshot.version)
            else -> try {
                // Example: current epoch 5 and requested (7, 3) give (8, 1); addExact throws on
                // overflow, which is reported as a failure.
                val updated = snapshot.copy(
                    version = ConfigVersion(
                        Math.addExact(snapshot.version.epoch.coerceAtLeast(version.epoch), 1L),
                        1L
                    )
                )
                // Storage is written before the state changes, so observers never see a snapshot
                // that failed to persist.
                storage.write(ConfigSnapshotCodec.encode(updated))
                mutableState.value = updated
                SaveResult(true, updated.version, "已更新配置代次")
            } catch (exception: Exception) {
                SaveResult(false, snapshot.version, exception.message ?: "配置代次更新失败")
            }
        }
    }
    fun update(force: Boolean = false, transform: (ConfigSnapshot) -> ConfigSnapshot): SaveResult = synchronized(lock) {
        val previous = current()
        when {
            initializationError != null && !force -> SaveResult(
                false,
                null,
                initializationError!!
            )

            else -> try {
                // Any version set by the transform is discarded; versions are assigned only below.
                val candidate = transform(previous).copy(version = previous.version).frozen()
                // Unchanged content is a no-op only when loading succeeded; a forced update after
                // a failed load always writes and clears the error.
                if (candidate == previous && initializationError == null) {
                    SaveResult(true, previous.version, "配置未变化")
                } else {
                    // A store that has never been saved starts a new epoch from the clock.
                    val version = if (previous.version.epoch == 0L)
                        // coerceAtLeast keeps the epoch nonzero even if the clock reads zero or
                        // less; later saves keep the epoch and bump the revision, e.g. (E, 4)
                        // becomes (E, 5).
                        ConfigVersion(System.currentTimeMillis().coerceAtLeast(1L), 1L)
                    else
                        ConfigVersion(previous.version.epoch, Math.addExact(previous.version.revision, 1L))
                    val updated = candidate.copy(version = version)
                    storage.write(ConfigSnapshotCodec.encode(updated))
                    mutableState.value = updated
                    initializationError = null
                    SaveResult(true, version, "已保存到本机")
                }
            } catch (exception: Exception) {
                // The version is reported only for a store that has been saved (epoch above 0),
                // otherwise null.
                SaveResult(
                    false,
                    previous.version.takeIf { version -> version.epoch > 0 },
                    exception.message ?: "保存失败"
                )
            }
        }
    }
}
