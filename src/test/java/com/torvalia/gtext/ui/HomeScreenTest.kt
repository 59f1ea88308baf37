/*
 * Drives the home screen, the app picker, search and dialogs as a user would, on Robolectric
 * activities. setUp clears the RulesRepository singleton by reflection, turns off the automatic
 * update check, and installs two labelled packages before getting a new repository. Real
 * background threads write rules and load apps, so assertions wait through waitUntil, which pumps
 * the main looper. The rows and row helpers lay the list out at a fixed size so that its children
 * exist, then read what each row shows.
 */
package com.torvalia.gtext.ui

import android.app.Application
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.torvalia.gtext.R
import com.torvalia.gtext.data.Rule
import com.torvalia.gtext.data.RulesRepository
import io.github.libxposed.service.XposedService
import io.github.libxposed.service.XposedServiceHelper
import java.time.Duration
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class HomeScreenTest {

    /**
     * A getter, so every access returns the current Robolectric application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var repository: RulesRepository

    @Before
    fun setUp() {
        // The repository is a process-wide singleton; each test starts with its own files.
        RulesRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // No update check may reach the network while the clock is advanced.
        app.getSharedPreferences("gtext_update", 0).edit().putBoolean("auto_check", false).commit()
        install("com.tencent.mm", "微信")
        install("com.jingdong.app.mall", "京东")
        // Created after the singleton reset, so this repository is a new instance that every
        // activity in the test shares.
        repository = RulesRepository.get(app)
    }

    @After
    fun tearDown() {
        XposedServiceHelper.detach()
    }

    private fun install(pkg: String, label: String) {
        // Registers the package with a fixed label in the package manager, so the picker can list
        // it by that label.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply {
                packageName = pkg
                nonLocalizedLabel = label
                sourceDir = "/data/app/$pkg/base.apk"
            }
        })
    }

    /** Runs the main looper until [done] holds, while the write queue and loader threads work. */
    private fun waitUntil(done: () -> Boolean) {
        // Allows 10 s of real time. The loop idles the main looper and then sleeps so background
        // threads make progress. If the deadline passes it fails with "timed out".
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Checks only each view's own visibility, goes depth first, and keeps only non-empty TextView
     * texts.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** The rows the list shows, each as its visible texts joined with " | ". */
    private fun rows(list: RecyclerView): List<String> {
        // Without measure and layout the RecyclerView has no children. Only rows that fit in the
        // 4000 px height are bound and counted.
        list.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)
        )
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" | ") }
    }

    private fun row(list: RecyclerView, name: String): View {
        rows(list)
        // Compares whole texts, so name must equal one of the row's texts exactly, not just appear
        // inside one.
        return (0 until list.childCount).map(list::getChildAt).first { name in texts(it) }
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Opens the picker from the home screen's add button and taps [name]; returns the home screen. */
    private fun addThroughPicker(
        name: String,
        beforeResult: (AppSelectActivity) -> Unit = {}
    ): ActivityController<MainActivity> {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = home.get()
        main.findViewById<View>(R.id.addButton).performClick()
        // Peeking leaves the request in place and gives the intent used to build the picker.
        val request = shadowOf(main).peekNextStartedActivityForResult()
        assertEquals(AppSelectActivity::class.java.name, request.intent.component?.className)
        val picker = Robolectric.buildActivity(AppSelectActivity::class.java, request.intent).setup().get()
        waitUntil { picker.findViewById<View>(R.id.loadingLayout).visibility == View.GONE }
        row(picker.findViewById(R.id.appsRecyclerView), name).performClick()
        // The hook runs after the tap but before the wait for the picker to finish, so a test can
        // answer a dialog that blocks it.
        beforeResult(picker)
        waitUntil { picker.isFinishing }
        // The picker was built separately, so its result code and intent are delivered to the home
        // screen by hand.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        return home
    }

    @Test
    fun newUserAddsAppWithScope_thenTogglesDeletesAndUndoes() {
        val service = XposedService("stand-in", "1.0", 1L)
        XposedServiceHelper.attach(service)
        val home = addThroughPicker("微信")
        val main = home.get()
        // Picking the app while a service is attached adds the package to the service's scope.
        assertTrue(service.scope.contains("com.tencent.mm"))
        assertEquals(listOf("com.tencent.mm"), repository.appRules.map { it.packageName })

        repository.mutateRules("com.tencent.mm", "微信") { rules ->
            rules.add(Rule(originalText = "朋友圈", replacementText = "动态"))
            rules.add(Rule(originalText = "发现", replacementText = "探索"))
        }
        // Pausing and resuming the home screen makes it show the rules added outside the UI.
        home.pause().resume()
        val list = main.findViewById<RecyclerView>(R.id.appsRecyclerView)
        val shown = rows(list)
        // The global card, then the app under its pinyin letter with its rule count.
        assertTrue(shown[0].startsWith("全局规则"))
        // drop(1) skips the global card. What remains is a single-letter header row and the app
        // row, which shows a rule count of 2.
        assertEquals(listOf("W", "微信 | com.tencent.mm | 2 条规则 | 删除"), shown.drop(1))

        row(list, "微信").findViewById<View>(R.id.appSwitch).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "应用开关已保存" }
        assertFalse(repository.isAppEnabled("com.tencent.mm"))

        row(list, "微信").findViewById<View>(R.id.deleteButton).performClick()
        // Confirms the deletion. The app is removed right away, and the snackbar offers to undo.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { main.findViewById<View>(com.google.android.material.R.id.snackbar_action) != null }
        assertTrue(repository.appRules.isEmpty())
        main.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        waitUntil { repository.appRules.isNotEmpty() }
        val restored = repository.appRules.single()
        assertEquals(2, restored.rules.size)
        // Undo brings back the two rules and keeps the disabled state set by the switch earlier.
        assertFalse(restored.enabled)
        waitUntil { rows(list).any { it.startsWith("微信") } }
    }

    @Test
    fun withoutServiceTheAppIsAddedThroughStillAdd() {
        // No service is attached in this test, because setUp never attaches one and tearDown
        // detached the earlier one.
        addThroughPicker("京东") { picker ->
            // The picker waits up to 8 s for the service, then offers to add anyway.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
            val dialog = latestDialog()
            assertTrue(dialog.isShowing)
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        }
        // The added entry takes its name from the label given in install.
        assertEquals(listOf("京东"), repository.appRules.map { it.appName })
    }

    @Test
    fun searchByPinyinInitials_andEmptyQueryShowsAll() {
        repository.addApp("com.tencent.mm", "微信")
        repository.addApp("com.jingdong.app.mall", "京东")
        repository.addApp("org.example.notes", "Notes")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.appsRecyclerView)
        shadowOf(main).clickMenuItem(R.id.action_search)
        val search = main.findViewById<EditText>(R.id.searchEditText)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.searchContainer).visibility)

        search.setText("jd")
        // The list is read only after 300 ms of looper time following each change to the query.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // "jd" matches the second app by its pinyin initials, and its letter header is shown along
        // with it.
        assertEquals(listOf("J", "京东 | com.jingdong.app.mall | 0 条规则 | 删除"), rows(list))

        search.setText("")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val shown = rows(list)
        // 7 rows: the global card, three letter headers and the three apps.
        assertEquals(7, shown.size)
        // Header rows are the only rows one character long.
        assertEquals(listOf("J", "N", "W"), shown.filter { it.length == 1 })
        // Three letter groups bring up the index bar, one entry per letter.
        val bar = main.findViewById<ViewGroup>(R.id.letterIndexBar)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(listOf("J", "N", "W"), texts(bar))
    }

    @Test
    fun withoutAppsTheGlobalRowStillOpensGlobalRules() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.appsRecyclerView)
        // The empty view shows while the list stays visible, because the list still holds the
        // global row.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.emptyView).visibility)
        assertEquals(View.VISIBLE, list.visibility)
        row(list, "全局规则").performClick()
        assertEquals(GlobalRulesActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun userGuideAndLongTextDialog_countdownThenCopy() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.action_user_guide)
        assertTrue(latestDialog().isShowing)
        assertTrue(texts(latestDialog().window!!.decorView).any { it.startsWith("GText 是一款") })

        LongTextDialog.show(main, "页面自检结果", "报告正文", copyText = "报告正文", closeDelayMs = 9_000)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = latestDialog()
        val close = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        assertFalse(close.isEnabled)
        // With closeDelayMs of 9000, the close button starts disabled and shows the 9 s countdown.
        assertEquals("我知道了（9s）", close.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        assertFalse(close.isEnabled)
        // 8 s is not enough. After 10 s in total the button is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(close.isEnabled)
        // Copying keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        val clipboard = main.getSystemService(ClipboardManager::class.java)
        // The neutral button copies copyText to the clipboard.
        assertEquals("报告正文", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertTrue(dialog.isShowing)
    }
}
