package com.torvalia.gtext.ui

import android.os.Handler
import android.os.Looper
import android.provider.Settings
import java.util.concurrent.TimeUnit

/**
 * Re-enables the TextCaptureService accessibility service through su after the system has
 * switched it off, for example after the app was force-stopped. Every call works on its own
 * background thread and hands its result to the callback on the main thread, so callers may touch
 * views or show dialogs directly.
 */
object AccessibilityRestorer {

    /** flattened ComponentName of the service, as the secure setting lists it */
    private val SERVICE_COMPONENT = "com.torvalia.gtext/" + TextCaptureService::class.java.name

    /**
     * Reports whether a working su is available. userAsked gives the root manager's grant prompt
     * time to be answered; an automatic check gives up after 5 s, which counts as no root.
     */
    fun hasRoot(userAsked: Boolean = false, callback: (Boolean) -> Unit) {
        Thread({ checkInBackground(userAsked, callback) }, "GText-RootCheck").start()
    }

    /**
     * With root, writes the service back into the enabled accessibility services and switches
     * accessibility on. The service is first removed and then appended, so a stale entry left by
     * the system is rebound. Reports false without su or when any settings command fails.
     */
    fun restore(userAsked: Boolean, callback: (Boolean) -> Unit) {
        Thread({ restoreInBackground(userAsked, callback) }, "GText-Restore").start()
    }

    private fun checkInBackground(userAsked: Boolean, callback: (Boolean) -> Unit) {
        val ok = try {
            val process = Runtime.getRuntime().exec(arrayOf("su", "-c", "id"))
            if (!process.waitFor(timeoutSeconds(userAsked), TimeUnit.SECONDS)) {
                process.destroy()
                false
            } else {
                // Only exit code 0 with uid 0 in the output counts as root.
                process.exitValue() == 0 && process.inputStream.bufferedReader().readText().contains("uid=0")
            }
        } catch (_: Exception) {
            false
        }
        deliverResult(callback, ok)
    }

    private fun restoreInBackground(userAsked: Boolean, callback: (Boolean) -> Unit) {
        val key = Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        // The component holds only letters, digits, dots and a slash, so it needs no quoting. The
        // current list drops this service and the "null" an unset setting prints.
        val script = "c=$SERVICE_COMPONENT; " +
            "s=\$(settings get secure $key | tr ':' '\\n' | grep -v -x -F -e \"\$c\" -e null | tr '\\n' ':'); " +
            "s=\${s%:}; " +
            "if [ -n \"\$s\" ]; then settings put secure $key \"\$s\"; else settings delete secure $key; fi; " +
            "settings put secure $key \"\${s:+\$s:}\$c\" && settings put secure ${Settings.Secure.ACCESSIBILITY_ENABLED} 1"
        val ok = try {
            val process = Runtime.getRuntime().exec(arrayOf("su", "-c", script))
            if (!process.waitFor(timeoutSeconds(userAsked), TimeUnit.SECONDS)) {
                process.destroy()
                false
            } else {
                process.exitValue() == 0
            }
        } catch (_: Exception) {
            false
        }
        deliverResult(callback, ok)
    }

    private fun timeoutSeconds(userAsked: Boolean): Long = if (userAsked) 20L else 5L

    private fun deliverResult(callback: (Boolean) -> Unit, result: Boolean) {
        Handler(Looper.getMainLooper()).post { callback(result) }
    }
}
