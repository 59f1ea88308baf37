/*
 * Robolectric tests for the settings screen and the quick settings tile, each run against a
 * repository rebuilt for that test. The tests act through the screen's rows and switches, then
 * wait on the main looper with awaitMain or dialogAfter. They must wait because stored writes,
 * document reads and writes, and HTTP requests finish on other threads and post their outcome back
 * to the main looper. Document pickers are answered with content Uris backed by temporary files.
 * Update checks go to a local ReleaseServer whose address is passed through a system property, and
 * that property is cleared after each test.
 */
package com.torvalia.gtext.ui

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.service.quicksettings.Tile
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.materialswitch.MaterialSwitch
import com.torvalia.gtext.R
import com.torvalia.gtext.data.Rule
import com.torvalia.gtext.data.RulesRepository
import com.torvalia.gtext.data.UpdateChecker
import com.torvalia.gtext.data.UpdateInfo
import com.torvalia.gtext.stubs.ReleaseServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule as JUnitRule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SettingsActivityTest {

    @get:JUnitRule
    val tmp = TemporaryFolder()

    /**
     * Getters, so each use reads the application and the repository current for the test, after
     * the reset below.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val repo: RulesRepository get() = RulesRepository.get(app)

    @Before
    fun freshRepository() {
        // The repository is a process-wide singleton; every test starts on its own files dir.
        RulesRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun clearUpdateUrl() {
        System.clearProperty("gtext.update.apiUrl")
    }

    /** Idles the main looper until [done]; queued writes, file I/O and HTTP calls post back to it. */
    private fun awaitMain(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            // check throws IllegalStateException after 15 seconds, failing the test instead of
            // hanging it.
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Runs [action], then waits for a dialog other than the one shown before, and returns it. */
    private fun dialogAfter(action: () -> Unit): AlertDialog {
        val before = ShadowDialog.getLatestDialog()
        action()
        // The new dialog is compared by identity with the one seen before, so a dialog still open
        // from an earlier step does not count; it must also be showing.
        awaitMain { ShadowDialog.getLatestDialog().let { it != null && it !== before && it.isShowing } }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.title() =
        findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    private fun AlertDialog.text() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    private fun settings(): ActivityController<SettingsActivity> =
        Robolectric.buildActivity(SettingsActivity::class.java).setup()

    private fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

    /**
     * Answers the document picker the row opened with a document Uri backed by [file]. (A file://
     * Uri would need java.io opened to Robolectric's ParcelFileDescriptor close.)
     */
    private fun answerPicker(activity: Activity, file: File) {
        val uri = Uri.parse("content://com.android.externalstorage.documents/document/${file.name}")
        // Both an output and an input supplier are registered, since backup writes the document
        // and restore reads it.
        shadowOf(activity.contentResolver).registerOutputStreamSupplier(uri) { file.outputStream() }
        shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        // Takes the intent the row click started for a result and delivers RESULT_OK with the Uri
        // as data, as a picker would.
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun pauseSwitchIsStoredAndTileShowsAndFlipsIt() {
        val controller = settings()
        assertEquals("设置", controller.get().view<MaterialToolbar>(R.id.toolbar).title)
        val pause = controller.get().view<MaterialSwitch>(R.id.pauseSwitch)
        assertFalse(pause.isChecked)

        pause.performClick()
        // The test waits for the switch to be enabled again before it reads the stored flag, which
        // is set by then.
        awaitMain { pause.isEnabled }
        assertTrue(repo.isPaused)

        val tileService = Robolectric.buildService(PauseTileService::class.java).create().get()
        // On start listening the tile shows the paused state: active, with the resume subtitle.
        tileService.onStartListening()
        val tile = tileService.qsTile
        assertEquals(Tile.STATE_ACTIVE, tile.state)
        assertEquals("点击恢复", tile.subtitle)

        // A click clears the pause in the store and turns the tile inactive.
        tileService.onClick()
        awaitMain { tile.state == Tile.STATE_INACTIVE }
        assertFalse(repo.isPaused)
        // Coming back to the screen re-reads the stored value.
        controller.pause().resume()
        assertFalse(pause.isChecked)
    }

    @Test
    fun backupThenRestoreBringsRulesAndSettingsBack() {
        repo.saveGlobalRules(listOf(Rule(originalText = "猫", replacementText = "狗")))
        repo.setDeepMode(true)
        val activity = settings().get()
        val file = tmp.newFile("backup.json")

        activity.view<View>(R.id.backupRow).performClick()
        assertEquals("备份成功", dialogAfter { answerPicker(activity, file) }.title())
        assertTrue(file.readText().contains("猫"))

        // Changes both the rules and the deep mode flag, so that the restore has something to
        // bring back.
        repo.saveGlobalRules(listOf(Rule(originalText = "鸟", replacementText = "鱼")))
        repo.setDeepMode(false)
        activity.view<View>(R.id.restoreRow).performClick()
        assertEquals("配置已恢复并保存", dialogAfter { answerPicker(activity, file) }.title())
        assertEquals(listOf("猫" to "狗"), repo.globalRules.map { it.originalText to it.replacementText })
        assertTrue(repo.isDeepMode)
        // The screen's switch follows the restored value without the screen being reopened.
        assertTrue(activity.view<MaterialSwitch>(R.id.deepSwitch).isChecked)
    }

    @Test
    fun restoreWithInvalidRegexIsRefusedAndChangesNothing() {
        repo.saveGlobalRules(listOf(Rule(originalText = "猫", replacementText = "狗")))
        val file = tmp.newFile("bad.json").apply {
            // The file holds a regex that does not compile, next to settings that differ from the
            // current state: paused true and deep mode false.
            writeText("""{"schema":1,"global_rules":[{"id":1,"originalText":"(未闭合","replacementText":"x","isRegex":true}],""" +
                """"settings":{"paused":"true","activation_toast":"true","deep_mode":"false"}}""")
        }
        val activity = settings().get()

        activity.view<View>(R.id.restoreRow).performClick()
        val dialog = dialogAfter { answerPicker(activity, file) }
        assertEquals("配置未恢复", dialog.title())
        // The refusal names the rule's place in the file and its pattern.
        assertTrue(dialog.text(), dialog.text().contains("global_rules[0]") && dialog.text().contains("(未闭合"))
        assertEquals(listOf("猫"), repo.globalRules.map { it.originalText })
        // None of the file's settings are applied either: paused stays false and deep mode stays
        // on, although the file says otherwise.
        assertFalse(repo.isPaused)
        assertTrue(repo.isDeepMode)
    }

    private fun release(file: String, tag: String) = tmp.newFile(file).apply {
        // A release document with two assets, of which only the second ends in .apk.
        writeText("""{"tag_name":"$tag","name":"GText $tag","body":"## 新功能\n- **更快**的替换",""" +
            """"html_url":"https://release.invalid/$tag","published_at":"2026-03-04T05:06:07Z","assets":[""" +
            """{"name":"notes.txt","browser_download_url":"https://release.invalid/notes.txt"},""" +
            """{"name":"gtext-$tag.apk","browser_download_url":"https://release.invalid/gtext.apk"}]}""")
    }.toPath()

    @Test
    fun updateCheckReportsNewerThenUpToDateAndReusesCacheOn304() {
        val current = UpdateChecker.currentVersion(app)
        // The server answers with the release in the given file; the checker is pointed at it
        // through the system property set next.
        ReleaseServer(release("newer.json", "v99.0.0"), 0).use { server ->
            System.setProperty("gtext.update.apiUrl", server.apiUrl())
            val activity = settings().get()

            val newer = dialogAfter { activity.view<View>(R.id.updateRow).performClick() }
            assertEquals("发现新版本 v99.0.0", newer.title())
            val body = newer.window!!.decorView.texts().first { it.startsWith("当前版本") }
            // The .apk asset is named rather than the notes file, the publish time is shown as a
            // date only, and the markdown heading and bold marks are dropped while the list dash
            // becomes a dot.
            assertTrue(body, body.contains("附件：gtext-v99.0.0.apk\n") && body.contains("发布时间：2026-03-04\n") &&
                body.endsWith("更新内容：\n新功能\n· 更快的替换"))
            newer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The neutral button opens the .apk asset's download URL.
            assertEquals("https://release.invalid/gtext.apk", shadowOf(activity).nextStartedActivity.dataString)
            // The status line shows the version without the leading v.
            assertEquals("发现 99.0.0", activity.view<TextView>(R.id.updateStatus).text.toString())

            // Swaps the served release for one tagged with the installed version.
            server.serve(release("current.json", "v$current"))
            val upToDate = dialogAfter { activity.view<View>(R.id.updateRow).performClick() }
            assertEquals("已是最新版本", upToDate.title())
            assertTrue(upToDate.text(), upToDate.text().contains("上次检查时间"))

            // Inside the 6-hour window an automatic check answers from the cache without a request.
            val requests = server.conditions().size
            var got: UpdateInfo? = null
            // false selects the automatic check, not the one started from the row.
            UpdateChecker.check(app, false) { info, _ -> got = info }
            awaitMain { got != null }
            assertEquals(requests, server.conditions().size)

            // Past the window it sends the stored ETag; the 304 hands back the cached release.
            app.getSharedPreferences("gtext_update", 0).edit()
                .putLong("last_check_at", System.currentTimeMillis() - UpdateChecker.AUTO_INTERVAL_MS - 1).commit()
            got = null
            UpdateChecker.check(app, false) { info, _ -> got = info }
            awaitMain { got != null }
            assertEquals(requests + 1, server.conditions().size)
            // The new request's entry is not empty: it carries the stored ETag.
            assertTrue(server.conditions().last().isNotEmpty())
            // The answer is the cached release for the installed version, normalized the same way
            // as UpdateChecker.normalizeVersion.
            assertEquals(UpdateChecker.normalizeVersion(current), got!!.version)
            assertEquals("gtext-v$current.apk", got!!.assetName)
        }
    }

    @Test
    fun hidingLauncherIconDisablesAliasAndShowingEnablesIt() {
        val alias = ComponentName(app, "com.torvalia.gtext.LauncherAlias")
        val activity = settings().get()
        // Dismissing the confirmation with back leaves the switch off, as the icon still shows.
        dialogAfter { activity.view<View>(R.id.hideLauncherRow).performClick() }.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.view<MaterialSwitch>(R.id.hideLauncherSwitch).isChecked)

        val confirm = dialogAfter { activity.view<View>(R.id.hideLauncherRow).performClick() }
        assertEquals("隐藏桌面图标", confirm.title())
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming disables the alias at once, and after a second more of looper time the
        // activity is finishing.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getComponentEnabledSetting(alias))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(activity.isFinishing)

        val reopened = settings().get()
        val hide = reopened.view<MaterialSwitch>(R.id.hideLauncherSwitch)
        // A screen opened while the alias is disabled shows the switch checked.
        assertTrue(hide.isChecked)
        // Showing the icon needs no confirmation: a single row click enables the alias again.
        reopened.view<View>(R.id.hideLauncherRow).performClick()
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(alias))
    }
}
