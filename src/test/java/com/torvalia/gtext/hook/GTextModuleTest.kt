/*
 * Tests the hook module by loading it into the target package through StandInFramework under
 * Robolectric. Each test first publishes an encoded ConfigSnapshot to the remote preferences
 * group, then loads the module. It then invokes hooked platform methods through framework.call and
 * checks either their results or the arguments the real method received. A framework that is
 * already loaded reads later publications, so one test can publish, load, and publish again
 * without reloading. Publications within one test raise the revision each time.
 */
package com.torvalia.gtext.hook

import android.app.Activity
import android.app.AlertDialog
import android.app.Notification
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.PopupMenu
import android.widget.TextView
import com.torvalia.gtext.data.ConfigApp
import com.torvalia.gtext.data.ConfigRule
import com.torvalia.gtext.data.ConfigSnapshot
import com.torvalia.gtext.data.ConfigSnapshotCodec
import com.torvalia.gtext.data.ConfigVersion
import com.torvalia.gtext.data.REMOTE_SNAPSHOT_KEY
import com.torvalia.gtext.data.ReplacementSettings
import io.github.libxposed.api.StandInFramework
import io.github.libxposed.service.RemotePreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Method

/** The module as the stand-in framework loads it into a target package. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class GTextModuleTest {
    /**
     * The package the module is loaded for. The default app entry in snapshot uses it, so passing
     * another packageName makes the module see the app as not added.
     */
    private val target = "com.example.target"
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The two-argument overload is the one hooked here. Calling it through framework.call runs the
     * module's hooker before the real TextView method.
     */
    private val setText = TextView::class.java.getMethod("setText", CharSequence::class.java, TextView.BufferType::class.java)

    /**
     * With the defaults, the app rule turns "Hello" into bold "你好". Global rule 2 turns "world"
     * into "世界", and global rule 3 turns "OK" into "好", which the deep-mode test gets through
     * android.R.string.ok.
     */
    private fun snapshot(
        revision: Long = 1,
        packageName: String = target,
        enabled: Boolean = true,
        channels: Map<String, Boolean> = emptyMap(),
        settings: ReplacementSettings = ReplacementSettings(),
        globalRules: List<ConfigRule> = listOf(ConfigRule(2, "world", "世界"), ConfigRule(3, "OK", "好")),
    ) = ConfigSnapshot(
        version = ConfigVersion(1, revision),
        appRules = listOf(ConfigApp(packageName, "Target", listOf(ConfigRule(1, "Hello", "你好", style = "bold")), enabled, channels)),
        globalRules = globalRules,
        settings = settings,
    )

    // What the app side's publishRemote writes.
    private fun publish(snapshot: ConfigSnapshot) {
        // commit writes synchronously, so a framework loaded on the next line already reads this
        // snapshot.
        RemotePreferences.forGroup("com.torvalia.gtext").edit()
            .putString(REMOTE_SNAPSHOT_KEY, ConfigSnapshotCodec.encode(snapshot)).commit()
    }

    // The remote preferences stand-in lives as long as the JVM; other tests start without this snapshot.
    @After
    fun clearPublished() {
        RemotePreferences.forGroup("com.torvalia.gtext").edit().remove(REMOTE_SNAPSHOT_KEY).commit()
    }

    /**
     * Every call builds a new framework, so module state such as the once-per-process toast starts
     * over with each load.
     */
    private fun load() = StandInFramework(target, javaClass.classLoader).load()

    /**
     * Uses a fresh TextView on each call, so no earlier text or span carries over into the result.
     */
    private fun StandInFramework.textOf(text: String) =
        TextView(context).also { call(setText, it, text, TextView.BufferType.NORMAL) }.text

    /** Adds a hooker after the module's, which sees the arguments the real method receives. */
    private fun StandInFramework.argumentsOf(method: Method): MutableList<Any?> {
        val seen = mutableListOf<Any?>()
        // Registered after load, so this hooker runs after the module's and records the rewritten
        // arguments. chain.proceed() still lets the real method run. The list stays empty until
        // the method is called.
        hook(method).intercept { chain -> seen.addAll(chain.args); chain.proceed() }
        return seen
    }

    @Test
    fun `published app and global rules replace a TextView's text with the bold style on the replaced part`() {
        publish(snapshot())
        // "Hello world" becomes "你好 world" through the app rule, then "你好 世界" through the global
        // rule.
        val text = load().textOf("Hello world") as Spanned
        assertEquals("你好 世界", text.toString())
        // single() also asserts that the global replacement adds no span. The bold span covers 0
        // to 2, which is just the two replaced characters.
        val bold = text.getSpans(0, text.length, StyleSpan::class.java).single()
        assertEquals(Typeface.BOLD, bold.style)
        assertEquals(0 to 2, text.getSpanStart(bold) to text.getSpanEnd(bold))
    }

    @Test
    fun `replaced text set again or handed on from a resource string is not replaced twice`() {
        publish(snapshot(globalRules = listOf(ConfigRule(2, "Hi", "Hi there"))))
        val framework = load()
        val view = TextView(context)
        framework.call(setText, view, "Hi", TextView.BufferType.NORMAL)
        // Feeds the view its own replaced text. Replacing it a second time would give "Hi there
        // there".
        framework.call(setText, view, view.text, TextView.BufferType.NORMAL)
        assertEquals("Hi there", view.text.toString())

        publish(snapshot(revision = 2, globalRules = listOf(ConfigRule(2, "OK", "OK OK"))))
        // With the default deep mode, getString already returns "OK OK". Passing that to setText
        // must not turn it into "OK OK OK OK".
        val resolved = framework.call(Resources::class.java.getMethod("getString", Int::class.java), context.resources, android.R.string.ok)
        framework.call(setText, view, resolved, TextView.BufferType.NORMAL)
        assertEquals("OK OK", view.text.toString())
    }

    @Test
    fun `a disabled channel, a paused config, a disabled app and an app not added leave text alone`() {
        // Each config is published and then loaded into a new framework, and each one on its own
        // must leave the text unchanged. In order they are: the text channel off, the config
        // paused, the app disabled, and the rules belonging to another package.
        for (config in listOf(
            snapshot(channels = mapOf("text" to false)),
            snapshot(settings = ReplacementSettings(paused = true)),
            snapshot(enabled = false),
            snapshot(packageName = "com.example.other"),
        )) {
            publish(config)
            assertEquals("Hello world", load().textOf("Hello world").toString())
        }
    }

    @Test
    fun `a config change through the remote preferences is picked up without a restart`() {
        publish(snapshot())
        val framework = load()
        // The same framework sees revision 2 (paused) and then revision 3 (defaults again) with no
        // new load.
        publish(snapshot(revision = 2, settings = ReplacementSettings(paused = true)))
        assertEquals("Hello", framework.textOf("Hello").toString())
        publish(snapshot(revision = 3))
        assertEquals("你好", framework.textOf("Hello").toString())
    }

    @Test
    fun `menu titles, list-dialog items, notification text and canvas text go through their channels`() {
        publish(snapshot())
        val framework = load()
        val item = PopupMenu(context, View(context)).menu.add("Hello menu")
        // getTitle is looked up on the concrete item class, because that is the method the module
        // hooks for menu titles.
        assertEquals("你好 menu", framework.call(item.javaClass.getDeclaredMethod("getTitle"), item).toString())

        val setItems = AlertDialog.Builder::class.java.getMethod("setItems", Array<CharSequence>::class.java, DialogInterface.OnClickListener::class.java)
        val items = framework.argumentsOf(setItems)
        framework.call(setItems, AlertDialog.Builder(context), arrayOf<CharSequence>("Hello", "Bye"), null)
        // items[0] is the array argument. Only "Hello" matches a rule, so "Bye" passes through
        // unchanged.
        assertEquals(listOf("你好", "Bye"), (items[0] as Array<*>).map { it.toString() })

        val builder = Notification.Builder(context, "c")
        framework.call(Notification.Builder::class.java.getMethod("setContentTitle", CharSequence::class.java), builder, "Hello")
        framework.call(Notification.Builder::class.java.getMethod("setContentText", CharSequence::class.java), builder, "world")
        // Checking the built extras shows that the replaced title and text are what the
        // notification stores. The title goes through the app rule and the text through the global
        // rule.
        val extras = builder.build().extras
        assertEquals("你好", extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("世界", extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        val drawText = Canvas::class.java.getMethod("drawText", String::class.java, Float::class.java, Float::class.java, Paint::class.java)
        val drawn = framework.argumentsOf(drawText)
        framework.call(drawText, Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)), "Hello world", 0f, 4f, Paint())
        // drawn[0] is the String that the real drawText receives.
        assertEquals("你好 世界", drawn[0])
    }

    @Test
    fun `deep mode replaces resource strings and turning it off leaves them alone`() {
        publish(snapshot())
        val framework = load()
        val getString = Resources::class.java.getMethod("getString", Int::class.java)
        // The default ReplacementSettings leaves deep mode on, so the resource string "OK"
        // resolves through global rule 3.
        assertEquals("好", framework.call(getString, context.resources, android.R.string.ok))
        publish(snapshot(revision = 2, settings = ReplacementSettings(deepMode = false)))
        assertEquals("OK", framework.call(getString, context.resources, android.R.string.ok))
    }

    @Test
    fun `a loaded page gets the web script and a paused config re-injects it inactive`() {
        publish(snapshot())
        val framework = load()
        val view = WebView(context)
        val onPageFinished = WebViewClient::class.java.getMethod("onPageFinished", WebView::class.java, String::class.java)
        framework.call(onPageFinished, WebViewClient(), view, "https://example.invalid/")
        // The script is evaluated only after the main looper runs what the hook posted.
        shadowOf(Looper.getMainLooper()).idle()
        val script = shadowOf(view).lastEvaluatedJavascript
        // The injected script carries a JSON payload with an active flag and the rule
        // replacements.
        assertTrue(script.contains("\"active\":true") && script.contains("\"replacement\":\"你好\""))

        publish(snapshot(revision = 2, settings = ReplacementSettings(paused = true)))
        shadowOf(Looper.getMainLooper()).idle()
        // No new page load happens here. Publishing the paused revision alone is enough to make
        // the module evaluate the script again, this time with active false.
        assertTrue(shadowOf(view).lastEvaluatedJavascript.contains("\"active\":false"))
    }

    @Test
    fun `the activation toast shows once per process only when the setting is on`() {
        val onCreate = Activity::class.java.getDeclaredMethod("onCreate", Bundle::class.java)
        publish(snapshot(settings = ReplacementSettings(activationToast = false)))
        load().call(onCreate, Robolectric.buildActivity(Activity::class.java).get(), null)
        // Toast counts add up over the whole test, so the expected 1 below comes only from the
        // second load.
        assertEquals(0, ShadowToast.shownToastCount())

        publish(snapshot())
        val framework = load()
        // Two onCreate calls in one loaded framework show the toast only once.
        repeat(2) { framework.call(onCreate, Robolectric.buildActivity(Activity::class.java).get(), null) }
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("GText 已激活", ShadowToast.getTextOfLatestToast())
    }
}
