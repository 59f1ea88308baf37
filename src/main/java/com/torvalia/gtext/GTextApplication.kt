/*
 * Keeps a process-wide handle to the Xposed service. onCreate stores the application instance and
 * registers it as a listener. A bind puts the delivered service in a volatile static field, and a
 * service death clears it back to null.
 */
package com.torvalia.gtext

import android.app.Application
import io.github.libxposed.service.XposedService
import io.github.libxposed.service.XposedServiceHelper

class GTextApplication : Application(), XposedServiceHelper.OnServiceListener {

    companion object {
        private const val TAG = "GText"

        @Volatile
        private var instance: GTextApplication? = null

        @Volatile
        var xposedService: XposedService? = null
            private set

        /**
         * 确保服务监听器已注册
         */
        fun ensureServiceRegistered() {
            // Does nothing until onCreate has set instance, because the safe call skips a null
            // instance.
            instance?.registerXposedService()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Set before registering, so ensureServiceRegistered can reach this object from then on.
        instance = this
        // 注册服务监听器
        registerXposedService()
    }

    /**
     * 确保监听器被注册
     */
    private fun registerXposedService() {
        try {
            XposedServiceHelper.registerListener(this)
        } catch (_: Exception) {
            // Registration errors are ignored
        }
    }

    override fun onServiceBind(service: XposedService) {
        // Stored before the framework reads, so an exception from them still leaves the service
        // available.
        xposedService = service
        // Read framework info
        try {
            service.frameworkName
            service.frameworkVersion
            service.frameworkVersionCode
        } catch (_: Exception) {
        }
    }

    override fun onServiceDied(service: XposedService) {
        xposedService = null
    }
}
