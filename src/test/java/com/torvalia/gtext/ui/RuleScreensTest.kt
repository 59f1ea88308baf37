/*
 * Robolectric tests for the rule list screens, driven only through views, menus and dialogs and
 * checked against RulesRepository. Each test starts from a fresh repository holding one app. It
 * then opens either the per-app RuleListActivity or GlobalRulesActivity, and both screens share
 * one scripted flow, ruleFlow, that adds, edits, disables, reorders, deletes and restores rules.
 * Writes from the screens finish off the main thread, so every check of stored state goes through
 * waitFor, which polls the repository and idles the main looper. rows and drag force a
 * RecyclerView layout before they read its children.
 */
package com.torvalia.gtext.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.materialswitch.MaterialSwitch
import com.torvalia.gtext.R
import com.torvalia.gtext.data.Rule
import com.torvalia.gtext.data.RulesRepository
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h1400dp")
class RuleScreensTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so each access after the reset in setUp reaches the
     * repository built since.
     */
    private val repo: RulesRepository get() = RulesRepository.get(app)
    private val pkg = "com.example.target"

    @Before
    fun setUp() {
        RulesRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Every test then starts from an app with no rules, which is why the empty view shows at
        // first.
        assertTrue(repo.addApp(pkg, "Target").success)
    }

    private fun ruleList(): RuleListActivity = Robolectric.buildActivity(
        RuleListActivity::class.java,
        Intent(app, RuleListActivity::class.java).putExtra("packageName", pkg).putExtra("appName", "Target")
    ).setup().get()

    @Test
    fun appRulesFlowKeepsScreenAndStoreTogether() {
        val activity = ruleList()
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.emptyView).visibility)
        ruleFlow(activity) { repo.getRules(pkg) }

        // Batch "delete disabled" removes the one disabled rule and reports the count.
        shadowOf(activity).clickMenuItem(R.id.action_batch)
        // Index 2 of the batch dialog's list is the delete-disabled action; after ruleFlow exactly
        // one of the three rules is disabled, so two remain.
        dialog().listView.performItemClick(null, 2, 2L)
        waitFor("delete disabled") { repo.getRules(pkg).size == 2 }
        waitFor("count toast") { ShadowToast.getTextOfLatestToast() == "已保存：删除 1 条停用规则" }
        assertScreenIsStore(activity, repo.getRules(pkg))
    }

    @Test
    fun globalRulesFlowChecksAppRulesFirst() {
        // This app rule is added straight to the store before the global screen opens, so the
        // screen has to read it to find the conflict.
        repo.mutateRules(pkg, "Target") { it.add(Rule(originalText = "Target词", replacementText = "t")) }
        val activity = Robolectric.buildActivity(GlobalRulesActivity::class.java).setup().get()
        assertEquals("全局规则", activity.requireViewById<MaterialToolbar>(R.id.toolbar).title)
        ruleFlow(activity) { repo.globalRules }

        // A global rule contained in the app's rule is reported against that app's rule, which runs first.
        activity.requireViewById<View>(R.id.addRuleButton).performClick()
        // "词" is contained in "Target词", which is the rule the expected hint names.
        saveEditor("词", "w")
        val hint = status()
        assertTrue(hint, hint.contains("与Target的规则「Target词」冲突：原文存在包含关系"))
    }

    @Test
    fun editorRefusesBadInputAndKeepsEditsWhenSaveFails() {
        val activity = ruleList()
        activity.requireViewById<View>(R.id.addRuleButton).performClick()
        // The returned editor is kept; the same dialog stays open through both refusals.
        val editor = saveEditor("", "替换文")
        assertEquals("原文不能为空", status())
        // Null keeps the replacement typed in the previous attempt, and the checks below show that
        // it survived the failed save.
        saveEditor("([a-z", null, regex = true)
        assertTrue(status(), status().startsWith("正则表达式无效"))
        assertTrue(editor.isShowing)
        assertEquals("([a-z", editor.requireViewById<EditText>(R.id.originalEditText).text.toString())
        assertEquals("替换文", editor.requireViewById<EditText>(R.id.replacementEditText).text.toString())
        assertTrue(repo.getRules(pkg).isEmpty())

        // An edit whose rule was deleted meanwhile fails; the dialog stays with the reason and the text.
        saveEditor("([a-z])", null)
        waitFor("first rule") { repo.getRules(pkg).size == 1 }
        rows(activity)[0].requireViewById<View>(R.id.editButton).performClick()
        // The store is emptied while the edit dialog for its only rule is open.
        repo.mutateRules(pkg, "Target", true) { it.clear() }
        val edit = saveEditor(null, "改过的")
        waitFor("failure shown") { status() == "规则已被删除" }
        assertTrue(edit.isShowing)
        assertEquals("改过的", edit.requireViewById<EditText>(R.id.replacementEditText).text.toString())
    }

    @Test
    fun scopeDialogStoresDisabledChannel() {
        val activity = ruleList()
        shadowOf(activity).clickMenuItem(R.id.action_channels)
        val scopes = dialog()
        // Finds the one switch labelled for the web channel among all views of the dialog window;
        // it starts checked.
        val web = views(scopes.window!!.decorView).filterIsInstance<MaterialSwitch>().single { it.text == "网页 H5" }
        assertTrue(web.isChecked)
        web.performClick()
        scopes.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("channels saved") { "web" !in repo.getEnabledChannels(pkg) }
        assertEquals(listOf("text", "menu", "notification", "canvas"), repo.getEnabledChannels(pkg).toList())
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun narrowPhoneShowsBadgesAndStyleWordsInFull() {
        repo.mutateRules(pkg, "Target") { it.add(Rule(originalText = "a", replacementText = "b", isRegex = true, ignoreCase = true)) }
        val activity = ruleList()
        val row = rows(activity).single()
        for (badge in listOf(R.id.regexBadge, R.id.ignoreCaseBadge)) {
            assertEquals(1, row.requireViewById<TextView>(badge).lineCount)
        }
        activity.requireViewById<View>(R.id.addRuleButton).performClick()
        idle()
        val words = listOf(R.id.styleDefault, R.id.styleBold, R.id.styleItalic, R.id.styleRed).map {
            // Reads the text held by the TextView's layout, the one measured for drawing, rather
            // than the view's text property.
            dialog().requireViewById<TextView>(it).layout.text.toString()
        }
        assertEquals(listOf("默认", "粗体", "斜体", "红色"), words)
    }

    /**
     * Add two rules (regex with $1; ignore-case and bold), see the hint for a rule contained in
     * another and save it anyway, edit, disable, reorder by drag, delete and undo.
     */
    private fun ruleFlow(activity: Activity, stored: () -> List<Rule>) {
        val add = activity.requireViewById<View>(R.id.addRuleButton)
        add.performClick()
        // In Kotlin a $ followed by a digit is not a template, so the rule stores the group
        // reference $1 literally, as the check near the end confirms.
        saveEditor("(\\d+)元", "$1元红包", regex = true)
        waitFor("regex rule") { stored().size == 1 }
        add.performClick()
        saveEditor("ABC", "abc!", ignoreCase = true, style = R.id.styleBold)
        waitFor("bold rule") { stored().size == 2 }
        add.performClick()
        // "xabcx" contains "abc", which matches "ABC" when case is ignored, so the first press
        // shows a conflict hint and keeps the dialog open.
        val third = saveEditor("xabcx", "y")
        assertTrue(status(), status().startsWith("与「ABC」冲突：原文存在包含关系"))
        assertTrue(third.isShowing)
        // A second press saves despite the hint.
        third.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("saved anyway") { stored().size == 3 }
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE),
            rows(activity).map { it.requireViewById<View>(R.id.conflictTextView).visibility })

        val id = stored()[2].id
        rows(activity)[2].requireViewById<View>(R.id.editButton).performClick()
        assertEquals("xabcx", dialog().requireViewById<EditText>(R.id.originalEditText).text.toString())
        // The first press shows the conflict hint again and the second one saves.
        saveEditor(null, "z").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("edited") { stored()[2].replacementText == "z" }
        assertEquals(id, stored()[2].id)

        rows(activity)[2].requireViewById<View>(R.id.ruleSwitch).performClick()
        waitFor("disabled") { !stored()[2].enabled }
        // Disabling "xabcx" also removes the conflict marker from "ABC".
        assertEquals(View.GONE, rows(activity)[1].requireViewById<View>(R.id.conflictTextView).visibility)

        // Moving the first row below the second swaps the regex rule and "ABC".
        drag(activity.requireViewById(R.id.rulesRecyclerView))
        waitFor("reordered") { stored().map { it.originalText } == listOf("ABC", "(\\d+)元", "xabcx") }

        // Deletes "ABC", now first, and confirms; undo must put it back at index 0 rather than at
        // the end.
        rows(activity)[0].requireViewById<View>(R.id.deleteButton).performClick()
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("deleted") { stored().size == 2 }
        waitFor("undo offered") { views(activity.window.decorView).any { it is TextView && it.text.toString() == "撤销" } }
        views(activity.window.decorView).first { it is TextView && it.text.toString() == "撤销" }.performClick()
        waitFor("undone") { stored().map { it.originalText } == listOf("ABC", "(\\d+)元", "xabcx") }

        val rules = stored()
        // Flags and style survive the edit, the reorder, the delete and the undo.
        assertTrue(rules[0].ignoreCase && rules[0].style == "bold" && !rules[0].isRegex)
        assertTrue(rules[1].isRegex && rules[1].replacementText == "$1元红包")
        assertScreenIsStore(activity, rules)
    }

    private fun assertScreenIsStore(activity: Activity, rules: List<Rule>) {
        // Pairs each stored rule with the row at the same screen position and compares original,
        // replacement and enabled state.
        assertEquals(
            rules.map { Triple(it.originalText, it.replacementText, it.enabled) },
            rows(activity).map {
                Triple(
                    it.requireViewById<TextView>(R.id.originalTextView).text.toString(),
                    it.requireViewById<TextView>(R.id.replacementTextView).text.toString(),
                    it.requireViewById<MaterialSwitch>(R.id.ruleSwitch).isChecked
                )
            }
        )
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Fills the open editor (null leaves a field as it is) and taps 保存. */
    private fun saveEditor(
        original: String?,
        replacement: String?,
        regex: Boolean = false,
        ignoreCase: Boolean = false,
        style: Int? = null
    ): AlertDialog {
        val editor = dialog()
        original?.let { editor.requireViewById<EditText>(R.id.originalEditText).setText(it) }
        replacement?.let { editor.requireViewById<EditText>(R.id.replacementEditText).setText(it) }
        if (regex) editor.requireViewById<MaterialSwitch>(R.id.regexSwitch).isChecked = true
        if (ignoreCase) editor.requireViewById<MaterialSwitch>(R.id.ignoreCaseSwitch).isChecked = true
        // style is a view id inside the editor, such as R.id.styleBold, and is clicked to select
        // that style.
        style?.let { editor.requireViewById<View>(it).performClick() }
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs what the save posted to the main looper before the caller reads the status line or
        // the dialog.
        idle()
        return editor
    }

    /** The editor's status line: the text view the dialog adds after the bound views. */
    private fun status(): String {
        val root = dialog().requireViewById<View>(R.id.originalEditText).parent as ViewGroup
        return (root.getChildAt(root.childCount - 1) as TextView).text.toString()
    }

    private fun rows(activity: Activity): List<View> {
        val list = activity.requireViewById<RecyclerView>(R.id.rulesRecyclerView)
        layout(list)
        // Sorting by top gives screen order, which after a drag or a removal need not match child
        // index order.
        return (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { it.top }
    }

    private fun layout(list: RecyclerView) {
        idle()
        // A list not measured yet has width and height 0; then 411 by 1200 pixels are used for the
        // exact measure.
        val width = list.width.takeIf { it > 0 } ?: 411
        val height = list.height.takeIf { it > 0 } ?: 1200
        list.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        // Laying out at the current left and top with that size makes RecyclerView create and
        // place rows for the current adapter data.
        list.layout(list.left, list.top, list.left + width, list.top + height)
    }

    /** Long-presses the first row and drags it below the second, as a finger would. */
    private fun drag(list: RecyclerView) {
        layout(list)
        val first = list.getChildAt(0)
        val second = list.getChildAt(1)
        val x = first.width / 2f
        val startY = first.top + first.height / 2f
        // Ends a quarter row past the second row's bottom: with rows 100 px tall at tops 0 and
        // 100, startY is 50 and endY is 50 + 100 + 25 = 175, beyond the second row's middle at
        // 150.
        val endY = startY + (second.bottom - first.bottom) + first.height / 4f
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, startY, 0))
        // Holds the finger still for tap timeout plus long-press timeout plus 100 ms of looper
        // time, so the press counts as a long press before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100L))
        for (step in 1..8) {
            // Eight equal steps, each 15.625 px in the example above; a layout after each lets
            // rows shift under the finger.
            val y = startY + (endY - startY) * step / 8
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0))
            layout(list)
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, endY, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * UiWriteQueue writes on its worker; its results come back through the main looper. Once the
     * condition holds, the worker is drained so that the result it posts has reached the screen.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // Polls every 10 ms for up to 30 seconds and idles the main looper on each pass, so that
        // results posted there get delivered.
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            idle()
            if (condition()) {
                // The latch only counts down when UiWriteQueue reaches this task, so await blocks
                // until the queue gets to it.
                CountDownLatch(1).also { drained -> UiWriteQueue.execute { drained.countDown() } }.await()
                return idle()
            }
            // The deadline is checked after the condition, so a condition that holds right at the
            // deadline still passes.
            assertFalse("timed out: $what", System.currentTimeMillis() > end)
            Thread.sleep(10)
        }
    }
}
