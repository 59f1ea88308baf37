/*
 * Main screen that lists every app with replacement rules, grouped under letter headers with a
 * global-rules row on top, and adds search, a letter index bar and three status dots. Rules flow
 * from RulesRepository into appRules in loadAppRules, then applyFilter derives displayApps and
 * displayItems; the adapter holds displayItems by reference, so every rebuild ends with
 * notifyDataSetChanged. Toggle, delete and undo writes go through UiWriteQueue, and their
 * callbacks reload the list only while the activity is alive. Status dots are repainted on resume,
 * by a polling runnable, and on each publicationState emission while the activity is started.
 */
package com.torvalia.gtext.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.torvalia.gtext.R
import com.torvalia.gtext.data.AppRule
import com.torvalia.gtext.data.RulesRepository
import com.torvalia.gtext.data.UpdateChecker
import com.torvalia.gtext.databinding.ActivityMainBinding
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch

/**
 * Must equal the "app_rules" key that RuleEditActivity.saveRule reads and writes.
 */
private const val KEY_APP_RULES = "app_rules"

class MainActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "GText"
    }

    private lateinit var binding: ActivityMainBinding
    /**
     * Created lazily on first access, so RulesRepository.get receives this activity only after it
     * has been set up as a context, not during construction.
     */
    private val repository: RulesRepository by lazy { RulesRepository.get(this) }
    private lateinit var appAdapter: AppListAdapter

    /**
     * Last snapshot taken from the repository; loadAppRules compares against it to skip redundant
     * rebuilds.
     */
    private val appRules = ArrayList<AppRule>()
    /**
     * Subset of appRules that matches searchQuery; it equals appRules when the query is empty.
     */
    private val displayApps = ArrayList<AppRule>()
    /**
     * Flattened rows (global row, letter headers, entries) shared with appAdapter by reference, so
     * it is cleared and refilled in place, never reassigned.
     */
    private val displayItems = ArrayList<AppListItem>()
    private var searchQuery = ""

    /**
     * Registered as a field initializer because activity-result launchers must exist before the
     * activity starts; a cancelled selection leaves the list untouched.
     */
    private val appSelectLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) loadAppRules()
    }

    /**
     * Stays null until AccessibilityRestorer.hasRoot answers; updateStatusRow maps null, true and
     * false to gray, green and red.
     */
    private var rootAvailable: Boolean? = null  // null=检测中

    private var statusPollAttempt = 0
    /**
     * Each run repaints the dots and reposts itself one second later until both services report
     * connected or the twelfth run is reached. For the first three runs a disconnected service
     * shows gray; from the fourth it shows red, but polling continues so a late connection still
     * turns it green. Started 800 ms after resume, the last run happens about 11.8 s later.
     */
    private val statusPollRunnable = object : Runnable {
        override fun run() {
            statusPollAttempt++
            val bothConnected = RulesRepository.remoteServiceConnected && TextCaptureService.isServiceConnected()
            // 前三轮未连接时仍显示灰色（检测中）
            updateStatusRow(statusLoading = !bothConnected && statusPollAttempt <= 3)
            if (!bothConnected && statusPollAttempt < 12) {
                binding.root.postDelayed(this, 1_000)
            }
        }
    }

    /**
     * Kept as one instance so the TextWatcher can cancel a pending filter before posting a new
     * one.
     */
    private val searchFilterRunnable = Runnable { applyFilter() }

    /**
     * Starting at -1, which no real count equals, guarantees the first loadAppRules builds the
     * list even when both rule lists are empty, so the global row appears.
     */
    private var lastLoadedGlobalCount = -1
    /**
     * Limits the root write warning to one showing per activity instance.
     */
    private var rootWarningShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        // searchQuery is passed as a lambda so the adapter reads the current value rather than the
        // one at construction time.
        appAdapter = AppListAdapter(
            displayItems,
            { searchQuery },
            { app ->
                Intent(this, RuleListActivity::class.java).apply {
                    putExtra("packageName", app.packageName)
                    putExtra("appName", app.appName)
                }.also(::startActivity)
            },
            { app -> showDeleteDialog(app) },
            { app, enabled ->
                UiWriteQueue.submit({ repository.setAppEnabled(app.packageName, enabled) }) { result ->
                    if (isFinishing || isDestroyed) return@submit
                    // Reloads whether or not the write succeeded; on failure the toast shows
                    // result.message instead of the saved notice.
                    loadAppRules()
                    Toast.makeText(this, if (result.success) "应用开关已保存" else result.message, Toast.LENGTH_LONG).show()
                }
            },
            { startActivity(Intent(this, GlobalRulesActivity::class.java)) }
        )
        binding.appsRecyclerView.apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = appAdapter
            setHasFixedSize(true)
            itemAnimator = null // 禁用动画
        }

        binding.searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Debounce: each keystroke cancels the pending filter and schedules a new one 200 ms
            // later, so typing several characters quickly runs applyFilter once. The query is
            // trimmed, so "ab " filters like "ab".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchQuery = s?.toString()?.trim() ?: ""
                binding.root.removeCallbacks(searchFilterRunnable)
                binding.root.postDelayed(searchFilterRunnable, 200L)
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        if (repository.isPaused) {
            Toast.makeText(this, "替换已暂停（磁贴可恢复）", Toast.LENGTH_LONG).show()
        }

        // 按钮点击
        binding.channelDot.setOnClickListener { showStatusInfo("通道") }
        binding.captureDot.setOnClickListener { showStatusInfo("取词") }
        binding.rootDot.setOnClickListener { showStatusInfo("Root") }
        binding.addButton.setOnClickListener {
            appSelectLauncher.launch(Intent(this, AppSelectActivity::class.java))
        }
        // 悬浮按钮拖动
        DraggableFabHelper(
            this, binding.addButton, binding.rootContainer, "main_add_button"
        )

        // onResume calls loadAppRules again right after this; that second call normally takes the
        // unchanged-data early return.
        loadAppRules()
        maybeCheckUpdate()
        showRootIntroIfNeeded()

        // repeatOnLifecycle cancels collection when the activity stops and restarts it on the next
        // start, so emissions are handled only while visible.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                repository.publicationState.collect { // 发布状态变化时刷新状态点与列表
                    updateStatusRow(statusLoading = false)
                    loadAppRules()
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_search -> { toggleSearch(); true }
            R.id.action_user_guide -> { UserGuideDialog.show(this); true }
            R.id.action_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Status starts as loading (gray when disconnected) and polling then settles it to green
        // or red.
        loadAppRules()
        updateStatusRow(statusLoading = true)
        startStatusPolling()
        // The callback checks isFinishing and isDestroyed before repainting, because the answer
        // may arrive after the activity is gone.
        AccessibilityRestorer.hasRoot { hasRoot ->
            rootAvailable = hasRoot
            if (!isFinishing && !isDestroyed) updateStatusRow(statusLoading = true)
        }
        autoRestoreCaptureService()
    }

    override fun onPause() {
        super.onPause()
        // Stops polling while the activity is not in the foreground; onResume restarts it from
        // attempt zero.
        binding.root.removeCallbacks(statusPollRunnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears every pending callback and message on the root view's handler, which covers the
        // debounce, the delayed status refreshes and the delayed update check posted through
        // binding.root. The handler is null once the view is detached, and nothing is cleared
        // then.
        binding.root.handler?.removeCallbacksAndMessages(null)
    }

    // ── 搜索 ──────────────────────────────────────────────────────────

    private fun applyFilter() {
        // Read once so the global row and the overview text show the same count.
        val globalCount = repository.globalRules.size
        displayApps.clear()
        displayApps.addAll(
            if (searchQuery.isEmpty()) appRules
            else appRules.filter {
                // App name and package name are joined with a space, so a query can match either
                // through PinyinSearchHelper.
                PinyinSearchHelper.INSTANCE.matches("${it.appName} ${it.packageName}", searchQuery)
            }
        )

        // The global row appears only with an empty query, so searching never shows it.
        displayItems.clear()
        // 全局规则: 仅无搜索时显示
        if (searchQuery.isEmpty()) displayItems.add(AppListItem.Global(globalCount))

        // 字母分组(A B C..#)
        var lastLetter = ""
        // Sorts by section string, then by appName, and emits a header whenever the letter
        // changes. If sectionLetter gives M for Maps and Mail, C for Camera and # for 2048, the
        // rows are #, 2048, C, Camera, M, Mail, Maps, because "#" sorts before "A" in string
        // order.
        displayApps.map { app -> app to sectionLetter(app.appName).toString() }
            .sortedWith(compareBy({ it.second }, { it.first.appName }))
            .forEach { (app, letter) ->
                if (letter != lastLetter) { displayItems.add(AppListItem.Header(letter)); lastLetter = letter }
                displayItems.add(AppListItem.Entry(app))
            }

        // A full notify is used because the row list is rebuilt wholesale on every call.
        appAdapter.notifyDataSetChanged()
        // Built after displayItems is filled, since the bar's letters are read from its headers.
        buildIndexBar()

        // Totals come from all of appRules, not the filtered subset, so searching does not change
        // the overview line.
        val totalRules = appRules.sumOf { it.rules.size }
        binding.overviewTextView.text =
            "${appRules.size} 应用 · ${totalRules} 规则 · 全局规则 $globalCount" +
            if (repository.isPaused) " · ⏸暂停设置" else ""
        // Emptiness is judged on displayApps. With no matching apps the hint shows, and the list
        // stays visible while it holds the global row, so global rules can still be opened.
        if (displayApps.isEmpty()) {
            binding.emptyView.visibility = View.VISIBLE
            binding.appsRecyclerView.visibility = if (displayItems.isEmpty()) View.GONE else View.VISIBLE
        } else {
            binding.emptyView.visibility = View.GONE
            binding.appsRecyclerView.visibility = View.VISIBLE
        }
    }

    // ── 数据加载 ──────────────────────────────────────────────────────

    private fun loadAppRules() {
        // The snapshot is compared element by element through each AppRule's equals, together with
        // the global count.
        val latestRules = repository.appRules
        val globalCount = repository.globalRules.size

        // 数据无变化时不刷新列表
        if (latestRules == appRules.toList() && globalCount == lastLoadedGlobalCount) {
            // The warning check still runs on the early return because publication and
            // write-failure state can change while the rule list does not.
            checkRootWriteFailure()
            return
        }
        lastLoadedGlobalCount = globalCount

        appRules.clear()
        appRules.addAll(latestRules)
        applyFilter()
        checkRootWriteFailure()
    }

    /**
     * Shows the warning only when publication has not succeeded, the temp-file write failed, at
     * least one app or global rule exists, and it has not been shown yet in this instance.
     */
    private fun checkRootWriteFailure() {
        if (repository.currentPublication().published) return
        if (rootWarningShown) return
        if (!RulesRepository.tmpWriteFailed) return
        if (appRules.isEmpty() && repository.globalRules.isEmpty()) return // 还没有规则，无需提示
        rootWarningShown = true
        LongTextDialog.show(
            this,
            title = "需要 Root 权限",
            body = "GText 无法写入规则中转目录 /data/local/tmp，目标应用可能读取不到规则，替换可能不生效。\n\n" +
                "请在 KernelSU / Magisk 管理器中授予 GText Root 权限，之后在 GText 中随便修改一次规则即可自动恢复。",
            closeDelayMs = 9_000
        )
    }

    // ── 字母索引栏 ───────────────────────────────────────────────────

    private fun buildIndexBar() {
        // Rebuilt from scratch on each filter, so letters always match the current headers.
        binding.letterIndexBar.removeAllViews()
        val letters = displayItems.filterIsInstance<AppListItem.Header>().map { it.letter }.distinct()
        val dp = resources.displayMetrics.density
        // 少于 3 个字母分组时不显示右侧索引条
        if (letters.size < 3) {
            binding.letterIndexBar.visibility = View.GONE
            binding.appsRecyclerView.setPadding(
                binding.appsRecyclerView.paddingLeft,
                binding.appsRecyclerView.paddingTop,
                0,
                binding.appsRecyclerView.paddingBottom
            )
            return
        }
        binding.letterIndexBar.visibility = View.VISIBLE
        binding.appsRecyclerView.clipToPadding = false
        // Right padding of 20 dp keeps rows clear of the 18 dp-wide letter cells; at density 3.0
        // that is 60 px of padding for 54 px cells.
        binding.appsRecyclerView.setPadding(
            binding.appsRecyclerView.paddingLeft,
            binding.appsRecyclerView.paddingTop,
            (20 * dp).toInt(),
            binding.appsRecyclerView.paddingBottom
        )
        letters.forEach { letter ->
            val tv = TextView(this).apply {
                text = letter
                textSize = 9f
                gravity = Gravity.CENTER
                setTextColor(context.getColor(R.color.text_secondary))
                setOnClickListener { scrollToLetter(letter) }
            }
            binding.letterIndexBar.addView(tv, LinearLayout.LayoutParams(
                (18 * dp).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT
            ))
        }
    }

    private fun scrollToLetter(letter: String) {
        // Headers are unique in displayItems, so the first match is the only one; an absent letter
        // leaves the scroll position alone.
        val idx = displayItems.indexOfFirst { it is AppListItem.Header && it.letter == letter }
        if (idx >= 0) {
            (binding.appsRecyclerView.layoutManager as? LinearLayoutManager)
                ?.scrollToPositionWithOffset(idx, 0)
        }
    }

    // ── 工具方法 ──────────────────────────────────────────────────────

    /** 获取应用名首字母分组（A-Z 或 #） */
    private fun sectionLetter(name: String): Char {
        val initials = PinyinSearchHelper.INSTANCE.toInitials(name)
        // Only ASCII A to Z become their own section; an initial that is a digit, a symbol or any
        // other character, or no initial at all, falls into '#'.
        val first = initials.firstOrNull()?.uppercaseChar()
        return if (first != null && first in 'A'..'Z') first else '#'
    }

    // ── 悬浮搜索框 ─────────────────────────────────────────────────────

    /** 点击搜索框以外区域自动收起 */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Checked only on ACTION_DOWN; the binding guard covers touches delivered before onCreate
        // has assigned it.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN && this::binding.isInitialized) {
            if (binding.searchContainer.visibility == View.VISIBLE) {
                val r = Rect()
                // Raw screen coordinates are tested against the container's global visible rect;
                // if no part is visible on screen the search collapses as well.
                if (!binding.searchContainer.getGlobalVisibleRect(r) ||
                    !r.contains(ev.rawX.toInt(), ev.rawY.toInt())
                ) collapseSearch()
            }
        }
        // The event is always passed on, so a tap outside both collapses the search and reaches
        // the view it landed on.
        return super.dispatchTouchEvent(ev)
    }

    private fun collapseSearch() {
        if (this::binding.isInitialized && binding.searchContainer.visibility == View.VISIBLE) {
            binding.searchContainer.visibility = View.GONE
            // Clearing the text fires the TextWatcher, which empties searchQuery and schedules the
            // debounced filter that restores the full list.
            binding.searchEditText.setText("")
            binding.searchEditText.clearFocus()
            hideKeyboard()
        }
    }

    private fun toggleSearch() {
        if (binding.searchContainer.visibility == View.VISIBLE) {
            collapseSearch()
        } else {
            binding.searchContainer.visibility = View.VISIBLE
            binding.searchEditText.requestFocus()
            // The keyboard request is delayed 150 ms after requestFocus so it runs once the newly
            // shown container has been laid out.
            binding.searchEditText.postDelayed({
                WindowInsetsControllerCompat(window, binding.searchEditText).show(WindowInsetsCompat.Type.ime())
            }, 150L)
        }
    }

    private fun hideKeyboard() {
        // Any exception from the input method service is swallowed, so collapsing search never
        // fails on it.
        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(binding.searchEditText.windowToken, 0)
        } catch (_: Exception) {}
    }

    // ── 三点状态 ──────────────────────────────────────────────────────

    private fun updateStatusRow(statusLoading: Boolean = false) {
        // A connected service is green whatever statusLoading says; the default of false makes a
        // disconnected service red immediately.
        val green = getColor(R.color.success)
        val red = getColor(R.color.error)
        val gray = getColor(R.color.text_secondary)
        // 通道：绿色已连接 / 灰色检测中 / 红色未连接
        binding.channelDot.setTextColor(
            when {
                RulesRepository.remoteServiceConnected -> green
                statusLoading -> gray
                else -> red
            }
        )
        // 取词：绿色已连接 / 灰色检测中 / 红色未连接
        binding.captureDot.setTextColor(
            when {
                TextCaptureService.isServiceConnected() -> green
                statusLoading -> gray
                else -> red
            }
        )
        // Root：绿色已授权 / 红色未授权 / 灰色检测中
        binding.rootDot.setTextColor(
            when (rootAvailable) { true -> green; false -> red; null -> gray }
        )
    }

    private fun showStatusInfo(type: String) {
        // The type strings must match the labels the dot listeners pass; any other value falls
        // into the root branch.
        val (title, msg) = when (type) {
            "通道" -> "规则同步通道：" + (if (RulesRepository.remoteServiceConnected) "已连接" else "未连接") to
                "GText 应用与目标应用内的 Hook 代码运行在相互隔离的进程中，需要通过「通道」传递规则与设置。\n\n" +
                "优先级从高到低：\n" +
                "1. LSPosed 官方服务通道（此圆点表示它）：免 Root、不怕清理软件\n" +
                "2. 模块配置文件：兼容备用\n" +
                "3. /data/local/tmp 规则文件：兜底，需要 Root 且可能被清理\n\n" +
                "已连接：改规则后几秒内同步；未连接：退回文件兜底，通常仍可用，但文件被清理或未授权 Root 时会失效。\n\n" +
                "长期未连接：确认 LSPosed 中已启用 GText，必要时重启手机。"
            "取词" -> {
                // When capture is disconnected the restore dialog replaces the info dialog, and
                // the early return skips LongTextDialog.
                if (!TextCaptureService.isServiceConnected()) {
                    showCaptureRestoreDialog()
                    return
                }
                "无障碍取词服务：已连接" to
                "用于「屏幕取词」功能：在目标应用中点选文字快速创建规则。\n\n" +
                "Android/MIUI 在应用被强行停止（划掉最近任务）后会关闭其无障碍服务，这是系统行为。已授予 Root 时，GText 会自动重新启用该服务。"
            }
            else -> {
                val text = when (rootAvailable) { true -> "已授权"; false -> "未授权"; null -> "检测中" }
                "Root 权限：$text" to
                "授权 Root 后可启用两项能力：\n" +
                "1. 取词服务被系统关闭后自动恢复\n" +
                "2. 规则兜底写入与「重启该应用」功能\n\n" +
                "授权方式：打开 KernelSU / Magisk 管理器 → 找到 GText → 允许 Root。"
            }
        }
        LongTextDialog.show(this, title, msg)
    }

    // ── 无障碍恢复 ────────────────────────────────────────────────────

    private fun showCaptureRestoreDialog() {
        AlertDialog.Builder(this)
            .setTitle("无障碍取词服务：未连接")
            .setMessage(
                "启用后可用于「屏幕取词」：在目标应用中点选文字，快速创建替换规则。\n\n" +
                "Android / MIUI 在应用被强行停止（划掉最近任务）后会关闭无障碍服务，这是系统行为。"
            )
            .setPositiveButton("立即恢复") { _, _ ->
                Toast.makeText(this, "正在恢复服务…", Toast.LENGTH_SHORT).show()
                // The result is handled inside runOnUiThread before any toast or view is touched.
                // On success the dots are refreshed 1.2 s later; on failure the accessibility
                // settings screen is opened, and the exception is swallowed if no activity can
                // handle it.
                AccessibilityRestorer.restore(true) { success ->
                    runOnUiThread {
                        if (success) {
                            Toast.makeText(this, "已恢复", Toast.LENGTH_SHORT).show()
                            binding.root.postDelayed({ updateStatusRow() }, 1200L)
                        } else {
                            Toast.makeText(this, "恢复失败，请到系统设置手动开启", Toast.LENGTH_LONG).show()
                            try { startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)) }
                            catch (_: Exception) {}
                        }
                    }
                }
            }
            .setNegativeButton("打开无障碍设置") { _, _ ->
                try { startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)) }
                catch (_: Exception) {}
            }
            .setNeutralButton("取消", null)
            .show()
    }

    // ── 应用删除 ──────────────────────────────────────────────────────

    private fun showDeleteDialog(app: AppRule) {
        AlertDialog.Builder(this)
            .setTitle("确认删除")
            .setMessage("确定要删除 ${app.appName} 的所有规则吗？")
            .setPositiveButton("删除") { _, _ ->
                var removedApp: AppRule? = null
                UiWriteQueue.submit({
                    repository.mutateAppRules(true) { rules ->
                        removedApp = rules.find { it.packageName == app.packageName }
                        rules.removeAll { it.packageName == app.packageName }
                    }
                }) { result ->
                    if (isFinishing || isDestroyed) return@submit
                    // Reloads before checking success so the list matches the repository even
                    // after a failed delete.
                    loadAppRules()
                    if (!result.success) {
                        Toast.makeText(this, result.message, Toast.LENGTH_LONG).show()
                        return@submit
                    }
                    // Undo is offered only when a matching entry was actually found and removed.
                    removedApp?.let { removed ->
                        val undo = Snackbar.make(binding.root, "已保存删除操作", Snackbar.LENGTH_LONG)
                        undo.setAction("撤销") {
                            UiWriteQueue.submit({
                                repository.mutateAppRules { rules ->
                                    // 撤销前应用已被重新添加时不覆盖现有规则
                                    if (rules.any { it.packageName == removed.packageName }) {
                                        // Throws rather than add a duplicate when the package has
                                        // been re-added since the delete; in that case the undo
                                        // callback shows undoResult.message.
                                        error("应用已重新添加，未覆盖现有规则")
                                    }
                                    rules.add(removed)
                                }
                            }) { undoResult ->
                                if (isFinishing || isDestroyed) return@submit
                                loadAppRules()
                                if (!undoResult.success) Toast.makeText(this, undoResult.message, Toast.LENGTH_LONG).show()
                            }
                        }
                        undo.show()
                    }
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /** 每个新版本首次启动时，未获得 Root 则显示一次 Root 介绍 */
    private fun showRootIntroIfNeeded() {
        val prefs = getSharedPreferences("gtext_ui", MODE_PRIVATE)
        // If the version lookup throws, currentVersion is 0, any stored value is at least 0, and
        // the intro is skipped.
        val currentVersion = try {
            packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0)).longVersionCode.toInt()
        } catch (_: Exception) { 0 }

        val lastSeen = prefs.getInt("root_intro_version_2", 0)
        // Example: version 42 with nothing stored (0) continues; once 42 is stored, later launches
        // of that version return here.
        if (lastSeen >= currentVersion) return  // 本版本已看过，不再弹出此页

        // 标记为已查看
        prefs.edit().putInt("root_intro_version_2", currentVersion).apply()

        AccessibilityRestorer.hasRoot(false) { hasRoot ->
            if (hasRoot) return@hasRoot
            if (isFinishing || isDestroyed) return@hasRoot
            // Posted to the UI thread and guarded against a finishing activity, since the check
            // completes asynchronously.
            runOnUiThread { showRootIntroDialog() }
        }
    }

    /**
     * The dialog cannot be cancelled, the back key is consumed, and its only button stays disabled
     * for 15 seconds.
     */
    private fun showRootIntroDialog() {
        val dialog = AlertDialog.Builder(this)
            .setTitle("建议授予 Root 权限")
            .setMessage(
                "【有 Root 时可以】\n" +
                "· 无障碍取词服务被系统关闭后自动恢复，不用每次手动重新授权\n" +
                "· 规则同步多一条本地兜底通道，LSPosed 服务异常时也能生效\n" +
                "· 一键「重启该应用」，改桌面 / 系统界面后无需重启手机\n" +
                "· 应用改名的兜底写入更可靠\n\n" +
                "【没有 Root 也可以正常使用】\n" +
                "· 规则替换、检查更新、页面自检、备份恢复等功能不受影响\n" +
                "· 但无障碍服务被系统关闭时，需要手动到系统设置里重新开启\n" +
                "· 修改桌面图标名、系统界面后，需要重启手机才能看到效果"
            )
            .setPositiveButton("我知道了", null)
            .setCancelable(false)
            .create()

        // 15 秒倒计时结束后才能点击确定
        dialog.setOnShowListener {
            val btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            btn.isEnabled = false
            // The countdown ticks once per second from 15; the fifteenth tick reaches zero,
            // enables the button and stops rescheduling.
            var remaining = 15
            btn.text = "我知道了（${remaining}s）"
            val handler = Handler(Looper.getMainLooper())
            val tick = object : Runnable {
                override fun run() {
                    remaining--
                    if (remaining <= 0) {
                        btn.isEnabled = true
                        btn.text = "我知道了"
                    } else {
                        btn.text = "我知道了（${remaining}s）"
                        handler.postDelayed(this, 1000L)
                    }
                }
            }
            handler.postDelayed(tick, 1000L)
            // Replacing the click listener after show means the dialog is dismissed here, and the
            // pending tick is cancelled first so it does not touch a dismissed dialog.
            btn.setOnClickListener {
                handler.removeCallbacks(tick)
                dialog.dismiss()
            }
        }
        // 拦截返回键
        dialog.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        dialog.show()
    }

    private fun startStatusPolling() {
        // Removing any pending run first keeps a single polling chain when onResume fires again.
        binding.root.removeCallbacks(statusPollRunnable)
        statusPollAttempt = 0
        binding.root.postDelayed(statusPollRunnable, 800L)
    }

    // ── 启动自检 ─────────────────────────────────────────────────────

    private fun autoRestoreCaptureService() {
        // Skips when the service is already connected, and also when the user has never enabled
        // capture.
        if (TextCaptureService.isServiceConnected()) return
        // 首次使用尚未开启过无障碍，不做任何操作，等用户主动去开启
        if (!repository.isCaptureEverEnabled) return
        // On success the dots are refreshed 1.2 s later; failure is silent here.
        AccessibilityRestorer.restore(false) { success ->
            if (success) binding.root.postDelayed({ updateStatusRow() }, 1200L)
        }
    }

    // ── 更新检测 ─────────────────────────────────────────────────────

    private fun maybeCheckUpdate() {
        if (!UpdateChecker.isAutoCheckEnabled(this)) return
        // The check starts 3 s after creation and only if auto-check is enabled in settings.
        binding.root.postDelayed({
            UpdateChecker.check(this, false) { info, error ->
                if (error != null || info == null || isFinishing || isDestroyed) return@check
                val current = UpdateChecker.currentVersion(this)
                if (!UpdateChecker.isNewer(info.version, current)) return@check
                if (UpdateChecker.hasNotified(this, info.version)) return@check
                // Marked before the snackbar is shown, so each newer version is announced at most
                // once, even if the snackbar is never seen.
                UpdateChecker.markNotified(this, info.version)
                val bar = Snackbar.make(binding.root, "发现新版本 v${info.version}", Snackbar.LENGTH_LONG)
                bar.setAction("查看") { startActivity(Intent(this, SettingsActivity::class.java)) }
                bar.show()
            }
        }, 3000L)
    }

}
