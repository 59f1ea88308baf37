/*
 * Lists installed apps so the user can pick one, and adds the pick as an app rule once its package
 * is in the LSPosed scope. onCreate loads the existing rule packages into addedPackages, connects
 * the search box and the system-apps switch to filterApps, and starts loadAppsAsync, which fills
 * allApps off the main thread. Tapping a row calls handleAppSelection, which gets an Xposed
 * service (polling if none is ready), then checks or requests the scope. addAppAndFinish then
 * saves the rule through UiWriteQueue and returns the package and name as the activity result. The
 * isProcessing flag lets only one selection run at a time.
 */
package com.torvalia.gtext.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.torvalia.gtext.GTextApplication
import com.torvalia.gtext.data.RulesRepository
import com.torvalia.gtext.databinding.ActivityAppSelectBinding
import io.github.libxposed.service.XposedService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Must equal the "app_rules" key that RuleEditActivity.saveRule reads and writes.
 */
private const val KEY_APP_RULES = "app_rules"

class AppSelectActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAppSelectBinding
    private lateinit var appAdapter: AppSelectAdapter
    private val allApps = ArrayList<AppInfo>()
    /**
     * filteredApps is the same list object the adapter was given, so it is always cleared and
     * refilled in place and never reassigned, followed by notifyDataSetChanged.
     */
    private val filteredApps = ArrayList<AppInfo>()
    private var showSystemApps = false
    private val repository: RulesRepository by lazy { RulesRepository.get(this) }
    /**
     * Packages that already have an app rule; the adapter gets this same set, and
     * handleAppSelection rejects them. It is filled only in onCreate, since a successful add
     * finishes the activity.
     */
    private val addedPackages = mutableSetOf<String>()

    /**
     * Set at the start of a selection and cleared only by resetProcessing; it stays set after a
     * successful add because the activity then finishes.
     */
    @Volatile
    private var isProcessing = false

    companion object {
        private const val TAG = "GText"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAppSelectBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        addedPackages.addAll(repository.appRules.map { it.packageName })

        appAdapter = AppSelectAdapter(filteredApps, addedPackages) { app ->
            handleAppSelection(app)
        }
        binding.appsRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.appsRecyclerView.adapter = appAdapter

        // Each keystroke refilters the whole of allApps on the main thread.
        binding.searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                filterApps(s.toString())
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        binding.showSystemAppsSwitch.isChecked = false
        // Switch changes refilter with the current query, so the text filter and the system-app
        // filter always apply together.
        binding.showSystemAppsSwitch.setOnCheckedChangeListener { _, isChecked ->
            showSystemApps = isChecked
            filterApps(binding.searchEditText.text.toString())
        }

        loadAppsAsync()
    }

    private fun loadAppsAsync() {
        binding.loadingLayout.visibility = View.VISIBLE
        binding.appsRecyclerView.visibility = View.GONE

        lifecycleScope.launch {
            val installedApps = withContext(Dispatchers.IO) { loadAppsInBackground() }
            // The activity may be closing when the background load returns; its views are not
            // touched then.
            if (isFinishing || isDestroyed) return@launch
            allApps.clear()
            allApps.addAll(installedApps)
            // Text typed while loading is applied here, because earlier filterApps calls ran
            // against an empty allApps.
            filterApps(binding.searchEditText.text?.toString() ?: "")
            binding.loadingLayout.visibility = View.GONE
            binding.appsRecyclerView.visibility = View.VISIBLE
        }
    }

    private fun loadAppsInBackground(): List<AppInfo> {
        val pm = packageManager
        val apps = ArrayList<AppInfo>()
        pm.getInstalledPackages(PackageManager.PackageInfoFlags.of(0)).forEach { pkg ->
            if (pkg.packageName == packageName) return@forEach
            val appInfo = pkg.applicationInfo ?: return@forEach
            val sourceDir = appInfo.sourceDir ?: ""
            // An app counts as user-installed only when sourceDir contains "/data/app/"; a null
            // sourceDir becomes "" and so counts as a system app.
            val isSystemApp = !sourceDir.contains("/data/app/")
            // If the label can't be loaded, the package name is shown instead.
            val appName = try {
                appInfo.loadLabel(pm).toString()
            } catch (_: Exception) {
                pkg.packageName
            }
            apps.add(AppInfo(appName, pkg.packageName, isSystemApp))
        }
        if (apps.size > 1) {
            // User apps sort before system apps because false orders before true; within each
            // group names compare ignoring case, so "alarm" comes before "Browser".
            apps.sortWith(compareBy<AppInfo> { it.isSystemApp }.thenBy { it.name.lowercase() })
        }
        return apps
    }

    private fun filterApps(query: String) {
        filteredApps.clear()
        allApps.forEach { app ->
            if (!showSystemApps && app.isSystemApp) return@forEach
            // With query "cam", an app named "Camera" or a package containing "cam" matches,
            // ignoring case; an empty query keeps every app that passes the system filter.
            if (query.isEmpty() || app.name.contains(query, true) || app.packageName.contains(query, true)) {
                filteredApps.add(app)
            }
        }
        appAdapter.notifyDataSetChanged()
    }

    private fun handleAppSelection(app: AppInfo) {
        // The duplicate check comes before the busy check, so an already-added app gets its own
        // message even while another request is running.
        if (addedPackages.contains(app.packageName)) {
            Toast.makeText(this, "该应用已添加，可在首页进入", Toast.LENGTH_SHORT).show()
            return
        }
        if (isProcessing) {
            Toast.makeText(this, "正在处理上一个请求，请稍候", Toast.LENGTH_SHORT).show()
            return
        }

        isProcessing = true

        val service = currentService()

        if (service != null) {
            requestScopeViaService(service, app)
            return
        }

        // With no service available, registration is triggered and polling starts at 0 ms; the
        // first check runs right away and later checks are posted to the main thread.
        GTextApplication.ensureServiceRegistered()
        Toast.makeText(this, "正在连接 LSPosed 服务…", Toast.LENGTH_SHORT).show()
        waitForService(0) { delayedService ->
            if (delayedService != null) {
                requestScopeViaService(delayedService, app)
            } else {
                showServiceTimeoutDialog(app)
            }
        }
    }

    private fun requestScopeViaService(service: XposedService, app: AppInfo) {
        // If getScope throws, the scope is treated as unknown and the code goes on to request the
        // scope.
        val scope = try {
            service.getScope()
        } catch (e: Exception) {
            null
        }

        // A package already in scope is added without a new request.
        if (scope?.contains(app.packageName) == true) {
            addAppAndFinish(app)
            return
        }

        Toast.makeText(this, "正在请求作用域…", Toast.LENGTH_SHORT).show()
        try {
            // Listener callbacks switch to the UI thread with runOnUiThread, and they do nothing
            // once the activity is closing.
            service.requestScope(listOf(app.packageName), object : XposedService.OnScopeEventListener {
                override fun onScopeRequestApproved(approved: List<String>) {
                    runOnUiThread {
                        if (isFinishing || isDestroyed) return@runOnUiThread
                        Toast.makeText(this@AppSelectActivity, "已添加作用域", Toast.LENGTH_SHORT).show()
                        addAppAndFinish(app)
                    }
                }

                override fun onScopeRequestFailed(reason: String) {
                    // The failure reason is matched against these substrings; any match is taken
                    // to mean the package is already in scope and the app is added, otherwise the
                    // denial dialog is shown.
                    val alreadyInScope = reason.contains("已") ||
                        reason.contains("exist", ignoreCase = true) ||
                        reason.contains("already", ignoreCase = true) ||
                        reason.contains("重复")
                    runOnUiThread {
                        if (isFinishing || isDestroyed) return@runOnUiThread
                        if (alreadyInScope) {
                            addAppAndFinish(app)
                        } else {
                            showScopeDeniedDialog(app, reason)
                        }
                    }
                }
            })
        } catch (e: Exception) {
            // An exception thrown by requestScope itself shows the same dialog, using the
            // exception message or a fixed fallback text.
            showScopeDeniedDialog(app, e.message ?: "请求作用域时发生异常")
        }
    }

    private fun addAppAndFinish(app: AppInfo) {
        // On failure the result message is shown and the flag cleared so another app can be
        // picked; on success the package and name go back as extras with RESULT_OK and the flag
        // stays set.
        UiWriteQueue.submit(
            action = { repository.addApp(app.packageName, app.name) },
            onComplete = { result ->
                if (isFinishing || isDestroyed) return@submit
                if (!result.success) {
                    Toast.makeText(this, result.message, Toast.LENGTH_LONG).show()
                    resetProcessing()
                } else {
                    val data = Intent()
                    data.putExtra("packageName", app.packageName)
                    data.putExtra("appName", app.name)
                    setResult(RESULT_OK, data)
                    finish()
                }
            },
        )
    }

    private fun resetProcessing() {
        isProcessing = false
    }

    /**
     * The retry button clears the flag before calling handleAppSelection again, because the busy
     * check would otherwise reject the retry.
     */
    private fun showScopeDeniedDialog(app: AppInfo, reason: String) {
        AlertDialog.Builder(this)
            .setTitle("未获得作用域授权")
            .setMessage(
                "「${app.name}」没有被加入 LSPosed 作用域，因此不会添加该应用。\n\n" +
                    "原因：$reason\n\n" +
                    "你可以重试，或在 LSPosed 中手动为该应用勾选作用域后再添加。",
            )
            .setPositiveButton("重试") { _, _ ->
                resetProcessing()
                handleAppSelection(app)
            }
            .setNegativeButton("取消") { _, _ -> resetProcessing() }
            .showNonCancelable()
    }

    /**
     * Offers retry, cancel, or a neutral button that adds the app even though the scope was never
     * confirmed.
     */
    private fun showServiceTimeoutDialog(app: AppInfo) {
        AlertDialog.Builder(this)
            .setTitle("未连接到 LSPosed")
            .setMessage(
                "暂时无法调用作用域申请接口。\n\n" +
                    "常见原因：模块未启用、LSPosed 版本过旧，或服务尚未就绪。\n\n" +
                    "可以先添加应用，之后在 LSPosed 中手动勾选该应用的作用域。",
            )
            .setPositiveButton("重试") { _, _ ->
                resetProcessing()
                handleAppSelection(app)
            }
            .setNeutralButton("仍然添加") { _, _ -> addAppAndFinish(app) }
            .setNegativeButton("取消") { _, _ -> resetProcessing() }
            .showNonCancelable()
    }

    // Polls every 100 ms for up to 8 s until the service is available, then reports it (or null).
    private fun waitForService(elapsedMs: Int, onReady: (XposedService?) -> Unit) {
        // Polling stops when the activity is closing, and onReady is then never called.
        if (isFinishing || isDestroyed) return
        val service = currentService()
        // In 100 ms steps the check at 8000 ms is the last, which gives at most 81 checks; onReady
        // gets null only on that final check.
        if (service != null || elapsedMs >= 8_000) {
            onReady(service)
            return
        }
        // postDelayed on the root view runs the next check on the main thread, so onReady always
        // runs there.
        binding.root.postDelayed({ waitForService(elapsedMs + 100, onReady) }, 100)
    }

    /**
     * A service from RulesRepository is used first, with GTextApplication's service as the
     * fallback.
     */
    private fun currentService() =
        RulesRepository.remoteService ?: GTextApplication.xposedService
}
