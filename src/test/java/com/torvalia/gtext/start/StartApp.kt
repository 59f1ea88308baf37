package com.torvalia.gtext.start

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import io.github.libxposed.service.XposedService
import io.github.libxposed.service.XposedServiceHelper
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app the way a launcher does, under Robolectric: the launcher intent of the package
 * (the activity-alias com.torvalia.gtext.LauncherAlias) is resolved and its target started, with
 * the libxposed service stand-in bound as a framework would bind it. The home screen is written to
 * target/gtext-home.png and its visible text printed. Run by the Maven profile "start".
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        XposedServiceHelper.attach(XposedService("Xposed framework stand-in", "1.0", 1L))
        try {
            val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?: error("no launcher entry for ${context.packageName}")
            val component = launch.component!!
            val info = context.packageManager.getActivityInfo(component, 0)
            println("launcher entry: ${component.className} -> ${info.targetActivity ?: info.name}")
            val target = Class.forName(info.targetActivity ?: info.name).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(target, launch).setup().get()

            // One second of app time; real time for the background checks to report back.
            repeat(50) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(60)
            }

            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File("target/gtext-home.png").absoluteFile
            png.parentFile?.mkdirs()
            FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("home screen: $png (${root.width}x${root.height})")

            println("── ${activity.javaClass.simpleName} ──")
            printTexts(root)
            ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
                println("── dialog ──")
                printTexts(dialog.window!!.decorView)
            }
        } finally {
            XposedServiceHelper.detach()
        }
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
        } else if (view is TextView && view.text.isNotBlank()) {
            println(view.text)
        }
    }
}
