package com.torvalia.gtext.ui

import android.os.Handler
import android.os.Looper
import com.torvalia.gtext.data.SaveResult
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * One serial daemon worker for the writes the screens trigger, so saves from every screen run one
 * at a time in the order they were submitted, off the main thread. The thread does not keep the
 * process alive.
 */
object UiWriteQueue {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "GText-UiWrite").apply { isDaemon = true }
    }
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Runs [action] on the worker and posts its result to [onComplete] on the main thread. An
     * exception thrown by the action is delivered as a failed result.
     */
    fun submit(action: () -> SaveResult, onComplete: (SaveResult) -> Unit) {
        executor.execute {
            val result = try {
                action()
            } catch (error: Exception) {
                SaveResult(false, null, error.message ?: "保存失败")
            }
            mainHandler.post { onComplete(result) }
        }
    }

    /**
     * Runs [block] on the same worker, ordered with the writes. The block posts to the UI itself.
     */
    fun execute(block: () -> Unit) {
        executor.execute(block)
    }
}
