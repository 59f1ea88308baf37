/*
 * Robolectric tests for the accessibility service that puts a floating button over a chosen app,
 * either to pick a visible text as a rule's original or to produce a page report. Each test builds
 * a fake window tree of AccessibilityNodeInfo nodes, sends a window state change for the target
 * package and then works the service's overlay views. Those views are told apart from other
 * windows by their accessibility overlay type. What the service produces leaves it as an intent
 * for RuleListActivity, and the tests start that activity to see the dialog it opens.
 */
package com.torvalia.gtext.ui

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torvalia.gtext.R
import com.torvalia.gtext.data.RulesRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class TextCaptureServiceTest {

    private val target = "com.example.target"
    private lateinit var service: TextCaptureService

    @Before
    fun connect() {
        // Fresh repository, then the service is created and onServiceConnected, which is protected
        // on AccessibilityService, is called through reflection.
        RulesRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        service = Robolectric.buildService(TextCaptureService::class.java).create().get()
        ReflectionHelpers.callInstanceMethod<Any>(service, "onServiceConnected")
    }

    @After
    fun disconnect() {
        // Unbinding after each test disconnects the service, as the first test's last check shows.
        service.onUnbind(null)
    }

    private fun node(cls: String, text: String? = null, desc: String? = null, visible: Boolean = true) =
        AccessibilityNodeInfo.obtain().apply {
            packageName = target
            className = cls
            this.text = text
            contentDescription = desc
            isVisibleToUser = visible
        }

    /**
     * Children are added in the given order, and the expected capture list keeps that order.
     */
    private fun window(vararg children: AccessibilityNodeInfo) = node("android.widget.FrameLayout").also { root ->
        children.forEach { shadowOf(root).addChild(it) }
        shadowOf(service).setRootInActiveWindow(root)
    }

    private fun stateChanged(pkg: String, cls: String) = service.onAccessibilityEvent(
        AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply {
            packageName = pkg
            className = cls
        }
    )

    /** The service's own windows; activities and dialogs share the shadow's list. */
    private fun overlays(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE) as WindowManager).views
            .filter { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY }

    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun startedActivity(): Intent =
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun captureListsVisibleTextsOfTargetAndPickPrefillsRuleList() {
        assertTrue(TextCaptureService.isServiceConnected())
        // Connecting alone sets the capture-ever-enabled flag in the repository.
        assertTrue(RulesRepository.get(service).isCaptureEverEnabled)

        // Armed while another app is in front: no button until the target comes to the front.
        shadowOf(service).setRootInActiveWindow(AccessibilityNodeInfo.obtain().apply { packageName = "com.android.launcher" })
        TextCaptureService.startCapture(target, "目标")
        assertTrue(overlays().isEmpty())

        window(
            node("android.widget.TextView", text = " 余额 5769.80 "),
            node("android.widget.Button", text = "确定", desc = "确定"),
            node("android.widget.ImageView", desc = "返回"),
            node("android.widget.TextView", text = "隐藏文字", visible = false),
        )
        // A window state change from the target package brings up the button.
        stateChanged(target, "com.example.target.HomeActivity")
        val button = overlays().single() as TextView
        assertEquals("取词", button.text.toString())

        button.performClick()
        val list = texts(overlays().single().let { panel -> findScroll(panel)!! })
        // Texts are trimmed, a node whose text and description are equal is listed once, a
        // description alone is listed, and the invisible node is left out.
        assertEquals(listOf("余额 5769.80", "确定", "返回"), list.map { it.text.toString() })

        list[1].performClick()
        assertTrue(overlays().isEmpty())
        val intent = startedActivity()
        assertEquals(RuleListActivity::class.java.name, intent.component?.className)
        // NEW_TASK is set, as Android requires when an activity is started from a service context.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals(target, intent.getStringExtra("packageName"))
        assertEquals("目标", intent.getStringExtra("appName"))
        assertEquals("确定", intent.getStringExtra("prefillOriginal"))
        Robolectric.buildActivity(RuleListActivity::class.java, intent).setup()
        // The prefill opens the rule editor with the picked text as its original.
        assertEquals("确定", latestDialog().findViewById<EditText>(R.id.originalEditText)!!.text.toString())

        // The mode ended with the pick: the target in front again shows no button.
        stateChanged(target, "com.example.target.HomeActivity")
        assertTrue(overlays().isEmpty())

        service.onUnbind(null)
        assertFalse(TextCaptureService.isServiceConnected())
    }

    private fun findScroll(view: View): View? = when (view) {
        is ScrollView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findScroll(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun inspectReportNamesWindowClassAndNativeTextChannel() {
        window(node("android.widget.TextView", text = "首页"), node("android.widget.Button", text = "购买"))
        TextCaptureService.startInspect(target, "目标")
        // The class of this state event becomes the page named on the report's first line.
        stateChanged(target, "com.example.target.DetailActivity")
        val button = overlays().single() as TextView
        assertEquals("自检", button.text.toString())

        button.performClick()
        val intent = startedActivity()
        val report = intent.getStringExtra("inspectReport")!!
        assertEquals("当前页面：com.example.target.DetailActivity", report.lineSequence().first())
        assertTrue(report, report.contains("原生控件 → 走文字通道（${RulesRepository.CHANNEL_TEXT}）"))
        assertFalse(report, report.contains("网页通道") || report.contains("无法替换"))
        Robolectric.buildActivity(RuleListActivity::class.java, intent).setup()
        // RuleListActivity shows the whole report as one text in a dialog.
        assertTrue(texts(latestDialog().window!!.decorView).any { it.text.toString() == report })

        // A page that is only a WebView: the page's text nodes under it are web content, not native controls.
        window(node("android.webkit.WebView").also { web ->
            listOf("网页标题", "网页正文").forEach { shadowOf(web).addChild(node("android.view.View", text = it)) }
        })
        TextCaptureService.startInspect(target, "目标")
        stateChanged(target, "com.example.target.WebActivity")
        (overlays().single() as TextView).performClick()
        val webReport = startedActivity().getStringExtra("inspectReport")!!
        // One WebView and no native text control: its two text children are not counted as native
        // controls.
        assertTrue(webReport, webReport.contains("控件：WebView 1 · Flutter/引擎自绘 0 · Compose 0 · 原生文字控件 0\n"))
        assertTrue(webReport, webReport.contains("· WebView → 走网页通道（${RulesRepository.CHANNEL_WEB}）"))
        assertFalse(webReport, webReport.contains("文字通道"))
    }

    @Test
    fun captureWithoutServiceAndWithoutWorkingSuShowsGuide() {
        // Unbinding first leaves the service disconnected, which is the case where the guide is
        // expected.
        service.onUnbind(null)
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(
            RuleListActivity::class.java,
            Intent(app, RuleListActivity::class.java).putExtra("packageName", target).putExtra("appName", "目标")
        ).setup().get()
        shadowOf(activity).clickMenuItem(R.id.action_capture_text)
        // restore runs su on its own thread and reports back through the main looper.
        val deadline = System.currentTimeMillis() + 30_000
        // Polls every 20 ms for up to 30 seconds until any dialog appears, idling the main looper
        // in between.
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(texts(latestDialog().window!!.decorView).any { it.text.toString() == "开启屏幕取词" })
        assertTrue(overlays().isEmpty())
    }
}
