/*
 * Drives the module from the app side instead of writing the snapshot directly. RulesRepository
 * edits are followed by awaitSync, and only then does the framework load. Every later state change
 * also waits on awaitSync before show, so the already loaded framework reads the new publication.
 * show prints how four hooked calls come out in each state instead of asserting.
 */
package com.torvalia.gtext.start

import android.app.Notification
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import com.torvalia.gtext.data.Rule
import com.torvalia.gtext.data.RulesRepository
import io.github.libxposed.api.StandInFramework
import io.github.libxposed.service.XposedService
import io.github.libxposed.service.XposedServiceHelper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Example start: plays the Xposed framework's part under Robolectric. The app side publishes a config with the
 * service stand-in attached, the hook module is loaded for a target package, and a TextView's setText, a menu
 * title, a notification title and a Canvas draw go through its hooks; then paused and a channel turned off.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class HookModuleExample {
    private val target = "com.example.target"
    private val context = RuntimeEnvironment.getApplication()
    private val setText = TextView::class.java.getMethod("setText", CharSequence::class.java, TextView.BufferType::class.java)
    private val drawText = Canvas::class.java.getMethod("drawText", String::class.java, Float::class.java, Float::class.java, Paint::class.java)
    /**
     * Written by the drawText hooker on every draw and read by show. It holds the last first
     * argument seen, and is null before any draw.
     */
    private var drawn: Any? = null

    @Test
    fun run() {
        // Attached before RulesRepository.get, so the repository's publications have a service to
        // go to.
        XposedServiceHelper.attach(XposedService("StandInFramework", "1.0", 101))
        val repository = RulesRepository.get(context)
        repository.addApp(target, "示例应用")
        repository.saveRules(target, "示例应用", listOf(Rule(originalText = "Hello", replacementText = "你好", style = "bold")))
        repository.saveGlobalRules(listOf(Rule(originalText = "world", replacementText = "世界")))
        // Blocks until the pending rule writes are published, so the framework loaded next reads
        // them.
        repository.awaitSync()
        println("App side: rule Hello -> 你好 (bold) for $target, global rule world -> 世界; ${repository.currentPublication()}")

        val framework = StandInFramework(target, javaClass.classLoader).load()
        // A hooker added after the module's sees what the real drawText receives.
        framework.hook(drawText).intercept { chain -> drawn = chain.getArg(0); chain.proceed() }
        show(framework, "published")

        repository.setPaused(true)
        repository.awaitSync()
        show(framework, "paused")

        // Lifting the pause first leaves the text channel as the only difference from the
        // published state.
        repository.setPaused(false)
        repository.saveChannels(target, mapOf("text" to false))
        repository.awaitSync()
        show(framework, "text channel off")
    }

    private fun show(framework: StandInFramework, state: String) {
        val view = TextView(context)
        framework.call(setText, view, "Hello world", TextView.BufferType.NORMAL)
        // Collects the substrings under StyleSpans. When the text is not Spanned, for example when
        // it was left unreplaced, this is empty and the bold suffix is left out of the printout.
        val bold = (view.text as? Spanned)?.let { text ->
            text.getSpans(0, text.length, StyleSpan::class.java).joinToString { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) }
        }.orEmpty()
        val item = PopupMenu(context, View(context)).menu.add("Hello menu")
        val title = framework.call(item.javaClass.getDeclaredMethod("getTitle"), item)
        val builder = Notification.Builder(context, "example")
        framework.call(Notification.Builder::class.java.getMethod("setContentTitle", CharSequence::class.java), builder, "Hello notification")
        // The hooker above stores the String that the real drawText receives in drawn.
        framework.call(drawText, Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)), "Hello canvas world", 0f, 4f, Paint())
        println("[$state]")
        println("  TextView.setText:    ${view.text}" + if (bold.isEmpty()) "" else "  (bold: $bold)")
        println("  menu item title:     $title")
        println("  notification title:  ${builder.build().extras.getCharSequence(Notification.EXTRA_TITLE)}")
        println("  Canvas.drawText:     $drawn")
    }
}
