/*
 * Shows and edits the text-replacement rules of one target app, whose package and display name
 * come from the launching intent. Rules are read into allRules. The adapter shows displayRules,
 * which is refilled by the search filter. Every change goes through mutateRules, which runs an
 * edit on the stored list through UiWriteQueue and then reloads from the repository, so the screen
 * always ends up showing the stored state. Menu actions also start screen capture or page
 * inspection through the accessibility service, set which text channels are replaced, and use root
 * commands to restart the target app once the current configuration is published.
 */
package com.torvalia.gtext.ui

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import com.torvalia.gtext.R
import com.torvalia.gtext.data.Rule
import com.torvalia.gtext.data.RulesRepository
import com.torvalia.gtext.data.SaveResult
import com.torvalia.gtext.databinding.ActivityRuleListBinding
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.snackbar.Snackbar
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Must match the "app_rules" key that RuleEditActivity.saveRule reads and writes.
 */
private const val KEY_APP_RULES = "app_rules"

/**
 * Drag order, search and the edit dialogs all act on the in-memory lists, but the repository stays
 * the source of truth: each write is followed by loadRules.
 */
class RuleListActivity : AppCompatActivity() {

    companion object {
        /**
         * Key of an optional string extra; when present, the add-rule dialog opens with this
         * original text filled in.
         */
        const val EXTRA_PREFILL = "prefillOriginal"
        private const val TAG = "GText"
    }
    
    /**
     * Target package from the "packageName" extra, or empty if missing; it is used as the
     * repository key and inside root shell commands.
     */
    private var packageName = ""
    private var appName = ""
    private lateinit var binding: ActivityRuleListBinding
    /**
     * Every rule of the package in stored order; drag positions are applied to this list directly.
     */
    private val allRules = mutableListOf<Rule>()
    /**
     * This same list object is handed to RuleAdapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private val displayRules = mutableListOf<Rule>()
    private var searchQuery = ""
    private lateinit var ruleAdapter: RuleAdapter
    /**
     * Id of the rule picked up in the current drag, set on the first onMove and cleared in
     * clearView, so a drag is saved only once.
     */
    private var draggedRuleId: Long? = null
    private val repository by lazy { RulesRepository.get(this) }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRuleListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        packageName = intent.getStringExtra("packageName") ?: ""
        appName = intent.getStringExtra("appName") ?: ""
        // Called before the toolbar is set up, so an inspection report sent in the launching
        // intent is shown at once.
        showInspectReportIfAny(intent)
        
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = appName
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }
        
        // 初始化 RecyclerView
        ruleAdapter = RuleAdapter(
            displayRules,
            { rule -> showEditDialog(rule) },
            { rule -> showDeleteDialog(rule) },
            { rule, enabled ->
                mutateRules(action = { list ->
                    list.firstOrNull { it.id == rule.id }?.enabled = enabled
                })
            }
        )
        // The rule list is vertical; each item can be edited, deleted or toggled through the three
        // adapter callbacks.
        binding.rulesRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.rulesRecyclerView.adapter = ruleAdapter
        
        // 设置拖拽排序
        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            // onMove indexes allRules with adapter positions, and those only line up when no
            // filter is active.
            override fun isLongPressDragEnabled(): Boolean = searchQuery.isEmpty() // 搜索时禁用拖拽

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val fromPosition = viewHolder.bindingAdapterPosition
                val toPosition = target.bindingAdapterPosition
                
                if (fromPosition == RecyclerView.NO_POSITION || toPosition == RecyclerView.NO_POSITION) {
                    return false
                }
                // Both positions must be valid indexes into allRules before removeAt and add run.
                if (fromPosition < 0 || fromPosition >= allRules.size || toPosition < 0 || toPosition >= allRules.size) {
                    return false
                }
                if (searchQuery.isNotEmpty()) return false
                
                // The first move of a drag records the rule; later moves in the same drag keep
                // that id even though its index changes.
                if (draggedRuleId == null) {
                    draggedRuleId = allRules[fromPosition].id
                }
                // 更新 UI（视觉层面）
                val movedRule = allRules.removeAt(fromPosition)
                // Example: in [A,B,C,D], a move from 0 to 2 gives [B,C,A,D]; this only changes
                // what is shown until clearView saves it.
                allRules.add(toPosition, movedRule)
                
                ruleAdapter.onItemMove(fromPosition, toPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // 不处理滑动
            }
            
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                draggedRuleId?.let { ruleId ->
                    draggedRuleId = null
                    // The dropped rule's new index in the reordered list; the rule after it is the
                    // anchor for the stored move.
                    val droppedIndex = allRules.indexOfFirst { it.id == ruleId }
                    // With [B,C,A,D] and A dropped, beforeId is D's id; a rule dropped last gets
                    // null from getOrNull.
                    val beforeId = allRules.getOrNull(droppedIndex + 1)?.id
                    // 把拖动的规则移到其新位置的下一条规则之前
                    mutateRules(action = { list -> RuleEdits.moveBefore(list, ruleId, beforeId) })
                }
            }
        })
        // Dragging starts only on long press, and swipe directions are 0, so only up/down
        // reordering is possible.
        itemTouchHelper.attachToRecyclerView(binding.rulesRecyclerView)
        
        // 搜索监听
        binding.searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The query is trimmed, so a query of only spaces counts as empty, shows every
                // rule and leaves dragging on.
                searchQuery = s?.toString()?.trim() ?: ""
                applyFilter()
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        
        binding.addRuleButton.setOnClickListener {
            showAddDialog()
        }
        DraggableFabHelper(this, binding.addRuleButton, binding.rootContainer, "rule_list_add_button")

        // Must run after ruleAdapter is assigned, because loadRules writes ruleAdapter.conflicts.
        loadRules()

        // 带有预填原文时直接打开新建对话框
        intent.getStringExtra(EXTRA_PREFILL)?.let { original ->
            intent.removeExtra(EXTRA_PREFILL)
            // The extra is removed first, so a later read of this intent will not open the dialog
            // again.
            showAddDialog(original)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this newer intent.
        setIntent(intent)
        showInspectReportIfAny(intent)
        // 带有预填原文时直接打开新建对话框
        intent.getStringExtra(EXTRA_PREFILL)?.let { original ->
            intent.removeExtra(EXTRA_PREFILL)
            showAddDialog(original)
        }
    }

    /** 展示回传的页面自检报告（如有），并移除该 extra */
    private fun showInspectReportIfAny(intent: Intent?) {
        // Returns at once when there is no report; the extra is removed so the same report is not
        // shown again.
        val report = intent?.getStringExtra("inspectReport") ?: return
        intent.removeExtra("inspectReport")
        LongTextDialog.show(this, "页面自检结果", report, copyText = report)
    }
    
    override fun onResume() {
        super.onResume()
        // 返回时刷新列表
        if (::ruleAdapter.isInitialized) {
            // Reloads so rules saved elsewhere appear; the guard skips the reload if onCreate has
            // not built the adapter.
            loadRules()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_rule_list, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each known item returns true after starting its action; any other item goes to the
        // superclass.
        when (item.itemId) {
            R.id.action_capture_text -> startTextCapture()
            R.id.action_inspect -> startPageInspect()
            R.id.action_channels -> showChannelsDialog()
            R.id.action_batch -> showBatchDialog()
            R.id.action_restart_app -> confirmRestartApp()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun confirmRestartApp() {
        // A non-cancelable confirmation; only the positive button goes on to restartTargetApp.
        AlertDialog.Builder(this)
            .setTitle("重启该应用")
            .setMessage(
                "确定要重启「$appName」吗？\n\n" +
                "· 系统界面重启会短暂黑屏闪烁，属正常现象\n" +
                "· 桌面重启会重新加载图标\n" +
                "· 需要已授予 GText Root 权限"
            )
            .setPositiveButton("重启") { _, _ -> restartTargetApp() }
            .setNegativeButton(R.string.cancel, null)
            .showNonCancelable()
    }

    /** 配置变更已提交后必须等到当前发布代际 Published；发布异常使用显式对话框支持重试。 */
    private fun restartTargetApp(retryPublish: Boolean = false) {
        // packageName is joined into shell commands, so any value other than letters, digits, '_'
        // and '.' (including an empty one) ends the call here without a message.
        if (!Pattern.matches("[A-Za-z0-9_.]+", packageName)) return
        Toast.makeText(this, "正在等待当前配置发布…", Toast.LENGTH_SHORT).show()
        // Results reach the UI only through runOnUiThread, and each one first checks that the
        // activity is still alive.
        UiWriteQueue.execute {
            fun runRoot(cmd: String): Boolean {
                val process = Runtime.getRuntime().exec(arrayOf("su", "-c", cmd))
                // Waits at most 5 seconds; a command that hangs is destroyed and counted as
                // failed.
                if (!process.waitFor(5, TimeUnit.SECONDS)) {
                    process.destroy()
                    return false
                }
                // A root command succeeds only when its exit code is 0.
                return process.exitValue() == 0
            }

            // A retry from the failure dialog first asks the repository to publish again, then
            // waits as usual.
            if (retryPublish) repository.retryPublication()
            // The version of the current snapshot is captured before waiting, so later edits do
            // not change the target.
            val required = repository.currentSnapshot().version
            val result = repository.awaitPublished(required, 5000L)
            // Example: with required 7, a result with published version 6, or one that did not
            // complete within 5000 ms, goes to the retry dialog instead.
            if (result.completed && result.published && result.version?.let { it >= required } == true) {
                var ok = false
                try {
                    // Fallback order is killall, then am force-stop, then killBackgroundProcesses;
                    // exceptions are swallowed so the next step still runs.
                    ok = runRoot("killall " + packageName)
                } catch (_: Exception) {
                }
                if (!ok) {
                    try {
                        ok = runRoot("am force-stop " + packageName)
                    } catch (_: Exception) {
                    }
                }
                if (!ok) {
                    try {
                        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                        // This call does not set ok, so when the two root commands fail the
                        // failure dialog is shown even after it runs.
                        am.killBackgroundProcesses(packageName)
                    } catch (_: Exception) {
                    }
                }
                runOnUiThread {
                    if (!isFinishing && !isDestroyed) {
                        if (ok) {
                            Toast.makeText(this, "已发送重启指令", Toast.LENGTH_SHORT).show()
                        } else {
                            LongTextDialog.show(
                                this, "重启失败",
                                "未能结束「" + appName + "」的进程。\n\n" +
                                    "该功能需要 Root 权限：请在 KernelSU / Magisk 管理器中给 GText 授权后重试。\n\n" +
                                    "提示：普通应用通常无需此操作，规则修改后几秒会自动生效；仅系统应用（桌面、系统界面等）才需要重启。",
                                closeDelayMs = 9000L
                            )
                        }
                    }
                }
            } else {
                runOnUiThread {
                    if (!isFinishing && !isDestroyed) {
                        AlertDialog.Builder(this)
                            .setTitle("尚未发布，未重启应用")
                            .setMessage("${result.message}\n\n配置已保存在本机，发布成功后才能继续重启。")
                            .setPositiveButton("重试发布并重启") { _, _ -> restartTargetApp(true) }
                            .setNegativeButton("取消", null)
                            .show()
                    }
                }
            }
        }
    }
    
    private fun loadRules() {
        allRules.clear()
        // Reads synchronously on the calling thread and replaces the whole list.
        allRules.addAll(repository.getRules(packageName))

        // Conflicts are worked out over all rules, not just the filtered ones.
        ruleAdapter.conflicts = RuleConflictUi.messages(repository, packageName, allRules)

        applyFilter()
    }

    private fun applyFilter() {
        displayRules.clear()
        if (searchQuery.isEmpty()) {
            displayRules.addAll(allRules)
        } else {
            displayRules.addAll(allRules.filter {
                // A rule matches when its original or replacement text contains the query,
                // ignoring case.
                it.originalText.contains(searchQuery, ignoreCase = true) ||
                        it.replacementText.contains(searchQuery, ignoreCase = true)
            })
        }
        ruleAdapter.setHighlight(searchQuery)
        // The whole list is rebuilt, so the adapter is told the full data set changed.
        ruleAdapter.notifyDataSetChanged()
        updateEmptyView()
    }

    private fun mutateRules(
        allowEmpty: Boolean = false,
        successMessage: String = "已保存，正在同步",
        action: (MutableList<Rule>) -> Unit,
        completion: (SaveResult) -> Unit = {}
    ) {
        // The first lambda edits the repository's stored list for this package; the second
        // receives its SaveResult.
        UiWriteQueue.submit(
            { repository.mutateRules(packageName, appName, allowEmpty, action) },
            { result ->
                if (!isFinishing && !isDestroyed) {
                    // Reloading even after a failure discards unsaved visual changes, such as a
                    // drag order that could not be stored.
                    loadRules()
                    // Failures always show their message; a success toast is shown only when
                    // successMessage is not empty.
                    if (!result.success || successMessage.isNotEmpty()) {
                        Toast.makeText(this, if (result.success) successMessage else result.message, Toast.LENGTH_LONG).show()
                    }
                    // completion runs only while the activity is alive and after the list has been
                    // reloaded.
                    completion(result)
                }
            }
        )
    }

    private fun startPageInspect() {
        // If the accessibility service is connected, inspection starts at once; otherwise a
        // restore is attempted first.
        if (TextCaptureService.isServiceConnected()) {
            launchInspect()
            return
        }
        Toast.makeText(this, "正在恢复服务…", Toast.LENGTH_SHORT).show()
        AccessibilityRestorer.restore(true) { recovered ->
            if (!recovered) {
                showCaptureGuideDialog()
            } else {
                // After a reported restore, the connection is checked again after 1200 ms, and the
                // guide is shown if it is still down.
                binding.root.postDelayed({
                    if (TextCaptureService.isServiceConnected()) launchInspect() else showCaptureGuideDialog()
                }, 1200)
            }
        }
    }

    private fun launchInspect() {
        TextCaptureService.startInspect(packageName, appName)
        Toast.makeText(this, "请切换到 $appName，点击顶部「自检」按钮", Toast.LENGTH_LONG).show()
        // Sends this task to the background so the user can switch to the target app and use its
        // overlay button.
        moveTaskToBack(true)
    }

    private fun startTextCapture() {
        if (TextCaptureService.isServiceConnected()) {
            launchCapture()
            return
        }
        Toast.makeText(this, "正在恢复服务…", Toast.LENGTH_SHORT).show()
        // Same restore-then-recheck path as inspection, with an extra toast when the service came
        // back.
        AccessibilityRestorer.restore(true) { recovered ->
            if (!recovered) {
                showCaptureGuideDialog()
            } else {
                binding.root.postDelayed({
                    if (TextCaptureService.isServiceConnected()) {
                        Toast.makeText(this, "取词服务已自动恢复", Toast.LENGTH_SHORT).show()
                        launchCapture()
                    } else {
                        showCaptureGuideDialog()
                    }
                }, 1200)
            }
        }
    }

    private fun launchCapture() {
        TextCaptureService.startCapture(packageName, appName)
        Toast.makeText(this, "已进入取词模式，切换应用后点顶部「取词」", Toast.LENGTH_LONG).show()
        moveTaskToBack(true)
    }

    private fun showCaptureGuideDialog() {
        val message = TextView(this).apply {
            text = "屏幕取词需要使用无障碍服务「GText屏幕取词」。\n\n" +
                    "若已授予 GText Root 权限，模块会自动恢复该服务，无需手动开启。\n\n" +
                    "手动开启后：\n" +
                    "1. 切换到目标应用\n" +
                    "2. 点击屏幕顶部的「取词」按钮\n" +
                    "3. 在列表中点选要替换的文字，即可自动创建规则"
            textSize = 14f
            setLineSpacing(0f, 1.3f)
            // Padding values are given in dp and converted to pixels with the screen density, e.g.
            // 20 dp at density 2.0 is 40 px.
            setPadding(
                (20 * resources.displayMetrics.density).toInt(),
                (12 * resources.displayMetrics.density).toInt(),
                (20 * resources.displayMetrics.density).toInt(),
                (8 * resources.displayMetrics.density).toInt()
            )
        }
        LongTextDialog.showCustom(this, "开启屏幕取词", message, true) {
            try {
                // Opening accessibility settings can throw if no activity handles it; a toast is
                // shown instead.
                startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
            } catch (e: Exception) {
                Toast.makeText(this, "无法打开无障碍设置", Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    private fun showAddDialog(prefillOriginal: String? = null) {
        showRuleEditor(null, prefillOriginal)
    }
    
    private fun showEditDialog(rule: Rule) {
        showRuleEditor(rule)
    }

    /** 替换范围开关：控制哪些文字界面应用该包的规则；发布后重启目标应用生效 */
    private fun showChannelsDialog() {
        val dp = resources.displayMetrics.density
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding((20 * dp).toInt(), (8 * dp).toInt(), (20 * dp).toInt(), 0)
        }
        // Keys of the channels currently enabled for the package; each switch starts checked when
        // its key is present.
        val enabled = repository.getEnabledChannels(packageName)
        val labels = listOf(
            "text" to "文字界面（文本框、标题、对话框）",
            "menu" to "菜单与列表弹窗",
            "notification" to "通知栏、媒体信息、快捷菜单",
            "web" to "网页 H5",
            "canvas" to "自绘文字（Canvas 等）"
        )
        // LinkedHashMap keeps the switches in label order for the saved map.
        val switches = LinkedHashMap<String, MaterialSwitch>()
        labels.forEach { (key, label) ->
            val sw = MaterialSwitch(this).apply {
                text = label
                textSize = 14f
                isChecked = enabled.contains(key)
            }
            switches[key] = sw
            container.addView(sw, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = (4 * dp).toInt() })
        }
        container.addView(TextView(this).apply {
            text = "提示：关闭某个范围后，需要重启目标应用才完全生效。"
            textSize = 12f
            setPadding(0, (10 * dp).toInt(), 0, 0)
        })
        LongTextDialog.showCustom(this, "替换范围", container, true) {
            // Every one of the five keys is saved with its checked state, so unchecked channels
            // are stored as false.
            val channels = switches.mapValues { it.value.isChecked }
            UiWriteQueue.submit(
                { repository.saveChannels(packageName, channels) },
                { saveResult ->
                    if (!isFinishing && !isDestroyed) {
                        Toast.makeText(this, if (saveResult.success) "已保存替换范围，发布后重启目标应用生效" else saveResult.message, Toast.LENGTH_LONG).show()
                    }
                }
            )
        }
    }

    /** 新建/编辑规则对话框 */
    private fun showRuleEditor(existing: Rule?, prefillOriginal: String? = null) {
        RuleEditorDialog.show(
            this,
            existing,
            prefillOriginal,
            { candidate ->
                // 以候选规则替换（或追加到）当前规则列表，再取其冲突提示
                val rules = ArrayList(repository.getRules(packageName))
                // The candidate replaces the stored rule with the same id, or is appended when it
                // is new, before conflicts are checked.
                val index = rules.indexOfFirst { it.id == candidate.id }
                if (index >= 0) rules[index] = candidate else rules.add(candidate)
                // Only the messages for the candidate's own id are returned to the dialog.
                RuleConflictUi.messages(repository, packageName, rules, candidate.id)[candidate.id]
            },
            { edited, onResult ->
                mutateRules(action = { list -> RuleEdits.save(list, edited, existing?.id) }, completion = onResult)
            }
        )
    }
    
    private fun showDeleteDialog(rule: Rule) {
        AlertDialog.Builder(this)
            .setTitle("确认删除")
            .setMessage("确定要删除这条规则吗？")
            .setPositiveButton(R.string.delete) { _, _ ->
                // 记下被删除的规则及其位置，用于撤销
                var lastDeletedRule: Rule? = null
                // These locals are set inside the write action and read in its completion, so the
                // action must run before completion.
                var lastDeletedPosition = 0

                // allowEmpty is set; successMessage is empty because the Snackbar below replaces
                // the success toast.
                mutateRules(
                    allowEmpty = true,
                    successMessage = "",
                    action = { list ->
                        lastDeletedPosition = list.indexOfFirst { it.id == rule.id }
                        if (lastDeletedPosition >= 0) {
                            // If the rule is already gone the index is -1, nothing is removed, and
                            // no undo Snackbar is offered.
                            lastDeletedRule = list.removeAt(lastDeletedPosition)
                        }
                    }
                ) { result ->
                    val deletedRule = lastDeletedRule
                    // Undo is offered only for a successful delete that really removed a rule.
                    if (result.success && deletedRule != null) {
                        Snackbar.make(binding.root, "已保存删除操作", Snackbar.LENGTH_LONG)
                            .setAction("撤销") {
                                mutateRules(action = { list ->
                                    if (list.any { it.id == deletedRule.id }) {
                                        // error throws inside the action, so a rule that is
                                        // already back is not added a second time.
                                        error("规则已存在，无需恢复")
                                    }
                                    list.add(lastDeletedPosition.coerceAtMost(list.size), deletedRule)
                                })
                            }
                            .show()
                    }
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .showNonCancelable()
    }

    private fun updateEmptyView() {
        // The empty view follows displayRules, so a search with no matches also shows it.
        val isEmpty = displayRules.isEmpty()
        binding.emptyView.visibility = if (isEmpty) View.VISIBLE else View.GONE
        binding.rulesRecyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }
    
    private fun showBatchDialog() {
        // Item indexes 0 to 3 match the branches of the when below.
        val batchItems = arrayOf("全部启用", "全部停用", "删除已停用的规则", "清空所有规则")
        AlertDialog.Builder(this)
            .setTitle("批量操作")
            .setItems(batchItems) { _, which ->
                when (which) {
                    0 -> {
                        mutateRules(action = { list -> list.forEach { it.enabled = true } })
                    }
                    1 -> {
                        mutateRules(action = { list -> list.forEach { it.enabled = false } })
                    }
                    2 -> {
                        var deletedCount = 0
                        // deletedCount is filled in by the action; the default success toast is
                        // suppressed so this count toast replaces it.
                        mutateRules(allowEmpty = true, successMessage = "", action = { list -> deletedCount = RuleEdits.deleteDisabled(list) }) { result ->
                            if (result.success) Toast.makeText(this, "已保存：删除 $deletedCount 条停用规则", Toast.LENGTH_SHORT).show()
                        }
                    }
                    3 -> {
                        AlertDialog.Builder(this)
                            .setTitle("确认清空")
                            .setMessage("将删除该应用的全部 ${allRules.size} 条规则，且无法撤销，确定继续吗？")
                            .setPositiveButton("清空") { _, _ ->
                                mutateRules(allowEmpty = true, action = { list -> list.clear() })
                            }
                            .setNegativeButton(R.string.cancel, null)
                            .showNonCancelable()
                    }
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .showNonCancelable()
    }

}
