/*
 * Publishes configuration snapshots one at a time, first through a primary transport and then
 * through a fallback transport, and exposes progress as a state flow that callers can read or
 * block on. submit stores the newest snapshot as pending and starts a single drain loop on the
 * executor. drain passes each snapshot to attempt and reports the outcome through update. Every
 * shared field is guarded by monitor, and each change calls notifyAll so that await re-checks its
 * condition.
 */
package com.torvalia.gtext.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * 配置发布器。
 *
 * @property remote 主发布传输。
 * @property fallback 兼容发布传输。
 * @property executor 异步执行器。
 */
class ConfigPublisher(
    private val remote: (ConfigSnapshot) -> TransportResult,
    private val fallback: (ConfigSnapshot) -> TransportResult,
    private val executor: Executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "GText-ConfigPublish").apply {
            isDaemon = true
        }
    },
) {
    private val monitor = Object()
    // Holds the result for the newest known version. A null version, set at start or by
    // unavailable, is overwritten by any later result.
    private val mutableState = MutableStateFlow(PublicationResult(version = null))
    val state: StateFlow<PublicationResult> = mutableState.asStateFlow()
    // Only the newest unstarted snapshot is kept, so intermediate submits may never be published.
    private var pending: ConfigSnapshot? = null
    // True while a drain is scheduled or running, so that submit starts at most one.
    private var running = false
    // Lets await succeed for a version after the state has already moved on to a newer submit.
    private var lastPublished: PublicationResult? = null

    /**
     * 提交快照到发布队列。
     *
     * @param snapshot 配置快照。
     */
    fun submit(snapshot: ConfigSnapshot) {
        val shouldStart = synchronized(monitor) {
            val pendingVersion = pending?.version
            val activeVersion = mutableState.value.version
            // An older snapshot never replaces a newer pending one, nor queues behind a newer one
            // already submitted or publishing. An equal version does replace it, so resubmitting
            // the same version wins.
            if ((pendingVersion == null || snapshot.version >= pendingVersion) &&
                (activeVersion == null || snapshot.version >= activeVersion)
            ) {
                pending = snapshot
            }
            // Example: if state holds a newer version than the submitted one, state and pending
            // are both left alone, but awaiters are still woken.
            if (activeVersion == null || snapshot.version >= activeVersion) {
                mutableState.value = PublicationResult(snapshot.version)
            }
            val start = !running
            if (start) running = true
            monitor.notifyAll()
            start
        }
        if (shouldStart) {
            executor.execute { drain() }
        }
    }

    /**
     * 标记发布环境不可用。
     *
     * @param message 错误信息。
     */
    fun unavailable(message: String) {
        synchronized(monitor) {
            mutableState.value = PublicationResult(
                version = null,
                remote = PublishOutcome.FAILED,
                fallback = PublishOutcome.FAILED,
                message = message,
            )
            monitor.notifyAll()
        }
    }

    /**
     * 获取当前发布结果。
     *
     * @return 当前发布结果。
     */
    fun current(): PublicationResult = mutableState.value

    /**
     * 等待指定版本发布完成。
     *
     * @param version 目标版本。
     * @param timeoutMs 超时时间毫秒。
     * @return 发布结果。
     */
    fun await(version: ConfigVersion, timeoutMs: Long): PublicationResult {
        // Negative timeouts become zero, so the loop checks once and then returns the timeout
        // result.
        val deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs.coerceAtLeast(0L))
        synchronized(monitor) {
            while (true) {
                val current = mutableState.value
                // 以请求版本与当前版本中较新的一个为准
                var activeVersion = current.version ?: version
                if (version >= activeVersion) activeVersion = version
                // activeVersion ends as the larger of the two, so this passes only when the
                // current version is at least the requested one and its result is completed.
                if (
                    current.version?.let { it >= activeVersion } == true &&
                    current.completed
                ) {
                    return current
                }
                // Covers the case where a newer submit replaced the state before the awaited
                // version was seen completed.
                val previous = lastPublished
                if (previous?.version != null && previous.version >= version && previous.completed) {
                    return previous
                }
                val remaining = deadline - System.nanoTime()
                if (remaining <= 0) {
                    return current.copy(message = "等待发布超时；配置已保存在本机。${current.message}")
                }
                try {
                    TimeUnit.NANOSECONDS.timedWait(monitor, remaining)
                } catch (_: InterruptedException) {
                    Thread.currentThread().interrupt()
                    return current.copy(message = "等待发布已中断；配置已保存在本机")
                }
            }
        }
    }

    private fun drain() {
        while (true) {
            val candidate = synchronized(monitor) {
                // Clearing running in the same lock as the empty check means a concurrent submit
                // either leaves its snapshot for this loop or starts a new drain, never neither.
                val next = pending ?: run {
                    running = false
                    return
                }
                pending = null
                next
            }
            val primary = attempt(remote, candidate)
            // Reports the primary outcome, with the fallback still pending, before the fallback
            // transport runs.
            update(candidate.version, primary, null)
            val compatibility = attempt(fallback, candidate)
            update(candidate.version, primary, compatibility)
        }
    }

    private fun attempt(transport: (ConfigSnapshot) -> TransportResult, snapshot: ConfigSnapshot): TransportResult =
        try {
            transport(snapshot)
        } catch (e: Exception) {
            TransportResult(PublishOutcome.FAILED, e.message ?: "发布失败")
        }

    private fun update(
        version: ConfigVersion,
        primary: TransportResult,
        compatibility: TransportResult?,
    ) {
        synchronized(monitor) {
            val result = PublicationResult(
                version = version,
                remote = primary.outcome,
                fallback = compatibility?.outcome ?: PublishOutcome.PENDING,
                message = listOfNotNull(primary.message, compatibility?.message).joinToString(separator = "；"),
            )
            // lastPublished never moves back to an older version.
            if (
                result.published &&
                version >= (lastPublished?.version ?: version)
            ) {
                lastPublished = result
            }
            val currentVersion = mutableState.value.version
            if (currentVersion == null || version >= currentVersion) {
                mutableState.value = result
            }
            monitor.notifyAll()
        }
    }
}
