/*
 * Tracks text objects by identity, so hooks can tell which values they already rewrote or
 * rendered. Stored keys are weak IdentityKeys registered on a reference queue. At the start of
 * each synchronized method, clean() drains that queue and drops the entries of collected objects
 * from both maps. forward() marks replaced arguments and runs the call inside suppress().
 * suppress() keeps a per-thread depth counter, and isSuppressed reports whether the current thread
 * is inside it.
 */
package com.torvalia.gtext.hook

import java.lang.ref.Reference
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

// 记录已加工的文本对象，避免重复替换。
class NativeTextGuard {
    /**
     * Null for Strings, which cannot change; for other text it is the content at marking time, so
     * a later mutation voids the mark.
     */
    data class Stamp(val mutableContent: String?)

    class IdentityKey(value: Any, queue: ReferenceQueue<Any>? = null) : WeakReference<Any>(value, queue) {
        /**
         * The hash is cached because it must stay the same after the referent is cleared.
         */
        private val hash = System.identityHashCode(value)
        /**
         * Two live keys are equal only when they hold the same object; a cleared key equals only
         * itself, so clean() removes exactly the entry it was stored under.
         */
        override fun equals(other: Any?): Boolean = this === other || (get()?.let {
            other is IdentityKey && it === other.get()
        } == true)
        override fun hashCode(): Int = hash
    }

    private val queue = ReferenceQueue<Any>()
    private val processed = HashMap<IdentityKey, Stamp>()
    private val rendered = HashMap<IdentityKey, MutableMap<String, String>>()
    private val depth = ThreadLocal<Int>()

    @Synchronized
    fun mark(value: Any?) {
        clean()
        if (value is Array<*>) { value.forEach(::mark); return }
        if (value is CharSequence || value is CharArray) processed[IdentityKey(value, queue)] = Stamp(content(value).takeIf { value !is String })
    }

    @Synchronized
    fun wasProcessed(value: Any?): Boolean {
        clean()
        if (value is Array<*>) return value.any(::wasProcessed)
        if (value !is CharSequence && value !is CharArray) return false
        // A lookup-only key, so it needs no queue.
        val key = IdentityKey(value)
        val stamp = processed[key] ?: return false
        // For example, a StringBuilder marked as "ab" and later appended to "abc" no longer counts
        // as processed.
        if (stamp.mutableContent != null && stamp.mutableContent != content(value)) { processed.remove(key); return false }
        return true
    }

    // 记住对象在给定键下已渲染出的文本；不稳定或为空时清除该记录。
    @Synchronized
    fun rememberRendered(owner: Any, key: String, renderedText: CharSequence?, stable: Boolean) {
        clean()
        val ownerKey = IdentityKey(owner)
        if (stable && renderedText != null) {
            // Only the stored key joins the queue; the rendered text is marked so it is not
            // replaced again.
            rendered.getOrPut(IdentityKey(owner, queue)) { mutableMapOf() }[key] = renderedText.toString()
            mark(renderedText)
        } else rendered[ownerKey]?.let {
            it.remove(key)
            if (it.isEmpty()) rendered.remove(ownerKey)
        }
    }

    @Synchronized
    fun isRendered(owner: Any, key: String, current: CharSequence?): Boolean {
        clean()
        val ownerKey = IdentityKey(owner)
        val cached = rendered[ownerKey]?.get(key) ?: return false
        // Matches by content, not identity; a mismatch or null drops the stale record.
        if (current != null && current.toString() == cached) return true
        rendered[ownerKey]?.remove(key)
        if (rendered[ownerKey].isNullOrEmpty()) rendered.remove(ownerKey)
        return false
    }

    fun isSuppressed(): Boolean = (depth.get() ?: 0) > 0

    fun <T> suppress(block: () -> T): T {
        val current = depth.get() ?: 0
        depth.set(current + 1)
        try { return block() } finally {
            // The outermost call removes the thread-local rather than storing zero.
            if (current == 0) depth.remove() else depth.set(current)
        }
    }

    fun <T> forward(
        arguments: MutableList<Any?>,
        original: List<Any?>,
        block: () -> T
    ): T {
        // 原值为 Int 而当前值为文本时，恢复原值。
        arguments.indices.forEach { index ->
            if (original.getOrNull(index) is Int && arguments[index] is CharSequence) arguments[index] = original[index]
        }
        // True when some slot holds a different object that is text or an array containing text.
        val changed = arguments.indices.any { index ->
            arguments[index] !== original.getOrNull(index) && textual(arguments[index])
        }
        val processedAlready = arguments.any(::wasProcessed)
        if (changed) arguments.indices.forEach { if (arguments[it] !== original.getOrNull(it)) mark(arguments[it]) }
        // Untouched, unmarked arguments run the call normally; otherwise it runs suppressed so
        // nested hooks can skip it.
        return if (!changed && !processedAlready) block() else suppress(block)
    }

    private fun content(value: Any?) = if (value is CharArray) String(value) else value.toString()

    private fun textual(value: Any?): Boolean = when (value) {
        is CharSequence, is CharArray -> true
        is Array<*> -> value.any(::textual)
        else -> false
    }

    private fun clean() {
        while (true) {
            // poll returns null once the queue is empty, ending the loop.
            val key = queue.poll() as IdentityKey? ?: return
            processed.remove(key); rendered.remove(key)
        }
    }
}
