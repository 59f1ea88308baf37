/*
 * Tracks listener registrations per activity under one shared lock. b adds a record for each
 * registration. When a record for the same activity already exists, b hands the new listener that
 * record's d value instead of calling a.c. The other method, a, drops every record holding the
 * given listener and calls a.b for each activity that no remaining record refers to.
 */
package androidx.window.layout

import android.app.Activity
import androidx.fragment.app.e0_2
import listener.ListenerKey
import scope.ListenerScope
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class v_2 : w_2 {
  @JvmField var a: s_2? = null

  lateinit var b: CopyOnWriteArrayList<u_2>

  override fun b(
    activity: Activity,
    controller: ListenerScope,
    listener: z_2
  ) {
    val backupListeners = this.b
    d.withLock {
      val extension = a
      // With no a, the listener gets one b0_2 whose a is an empty list, and no record is kept.
      if (extension == null) {
        listener.accept(b0_2().apply { this.a = emptyList() })
        return
      }
      var hasSameActivity = false
      if (!backupListeners.isEmpty()) {
        for (elem in backupListeners) {
          if (elem.a == activity) {
            hasSameActivity = true
            break
          }
        }
      }
      val record =
        u_2().apply {
          this.a = activity
          this.b = controller
          this.c = listener
        }
      backupListeners.add(record)
      if (hasSameActivity) {
        var listener: u_2? = null
        // The first match is an earlier record, since the new one was appended at the end.
        for (element in backupListeners) {
          if (activity == element.a) {
            listener = element
            break
          }
        }
        // If that earlier record has no d yet, the new listener receives nothing here.
        listener?.d?.let {
          record.d = it
          record.c.accept(it)
        }
        return
      }
      val token = activity.window?.attributes?.token
      if (token != null) {
        extension.c(token, activity)
      } else {
        // No window token yet: wait until the decor view is attached.
        val attachListener =
          e0_2(1).apply {
            // Held weakly so the attach listener does not keep the activity alive.
            this.c = WeakReference(activity)
            this.b = extension
          }
        activity.window.decorView.addOnAttachStateChangeListener(attachListener)
      }
    }
  }

  override fun a(listener: ListenerKey) {
    d.withLock {
      if (a == null) return

      val activitiesToRemove = ArrayList<u_2>()
      for (element in b) {
        // Identity comparison: only records holding this exact listener object are removed.
        if (element.c === listener) {
          activitiesToRemove.add(element)
        }
      }
      b.removeAll(activitiesToRemove)
      removal@ for (listenerRecord in activitiesToRemove) {
        val activity = listenerRecord.a
        val isEmpty = b.isEmpty()
        if (!isEmpty) {
          for (element in b) {
            // Another listener still uses this activity.
            if (element.a == activity) {
              continue@removal
            }
          }
        }
        // Reached only when no remaining record refers to this activity.
        a?.b(activity)
      }
    }
  }

  companion object {
    // The single lock for coordinating access to the list of listeners and its contents.
    @JvmField val d = ReentrantLock()

    @JvmField @Volatile var c: v_2? = null
  }
}
