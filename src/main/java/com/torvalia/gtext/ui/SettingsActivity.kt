/*
 * Runs the settings screen. It binds three replacement switches to RulesRepository, backs the
 * configuration up to a user-chosen JSON document and restores it, shows or hides the launcher
 * alias, and checks for updates through UpdateChecker. Every switch change and the restore go
 * through UiWriteQueue.submit, and the switches are re-read from the repository when the write
 * completes. The two document launchers are registered when the object is constructed. The binding
 * is assigned in onCreate, so every handler that touches views assumes onCreate has already run.
 */
package com.torvalia.gtext.ui

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.torvalia.gtext.R
import com.torvalia.gtext.data.RulesRepository
import com.torvalia.gtext.data.SaveResult
import com.torvalia.gtext.data.UpdateChecker
import com.torvalia.gtext.data.UpdateInfo
import com.torvalia.gtext.databinding.ActivitySettingsBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Settings screen: replacement switches, backup/restore, update check and launcher icon. */
class SettingsActivity : AppCompatActivity() {

    companion object { private const val TAG = "GText" }

    /**
     * Assigned once in onCreate; every other method reads views through it and must run after
     * that.
     */
    private lateinit var binding: ActivitySettingsBinding
    /**
     * Lazy, so the repository is first fetched in onCreate, once the activity has a usable
     * context.
     */
    private val repository by lazy { RulesRepository.get(this) }

    /**
     * Registered as a field initializer because the Activity Result API only accepts registrations
     * made before the activity reaches STARTED. The callback receives a null uri when the user
     * backs out of the picker.
     */
    private val backupLauncher =
        registerForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
            if (uri == null) return@registerForActivityResult
            lifecycleScope.launch {
                // The IO block yields null on success or an error message, and that value picks
                // both the dialog title and its text.
                val error = withContext(Dispatchers.IO) {
                    try {
                        val json = repository.backupJson()
                        // openOutputStream can return null; the elvis turns that into an
                        // IllegalStateException from error(), which the catch converts into a
                        // message like any other failure.
                        contentResolver.openOutputStream(uri)?.use {
                            it.write(json.toByteArray(Charsets.UTF_8))
                        } ?: error("无法打开备份文件")
                        null
                    } catch (t: Exception) { t.message ?: "备份失败" }
                }
                // The write may finish after the user has left, and building a dialog on a
                // finishing activity would fail, so the result is dropped then.
                if (isFinishing || isDestroyed) return@launch
                AlertDialog.Builder(this@SettingsActivity)
                    .setTitle(if (error == null) "备份成功" else "备份失败")
                    .setMessage(error ?: "配置已保存")
                    .setPositiveButton(android.R.string.ok, null)
                    .showNonCancelable()
            }
        }

    private val restoreLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri == null) return@registerForActivityResult
            lifecycleScope.launch {
                // Only the file read runs on the IO dispatcher here; a read failure ends the
                // coroutine with a toast, and the repository is never touched.
                val json = try {
                    withContext(Dispatchers.IO) {
                        contentResolver.openInputStream(uri)?.use {
                            it.reader(Charsets.UTF_8).readText()
                        } ?: error("无法读取所选文件")
                    }
                } catch (t: Exception) {
                    if (!isFinishing && !isDestroyed) {
                        Toast.makeText(
                            this@SettingsActivity,
                            t.message ?: "读取失败",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    return@launch
                }
                // The parsed text is applied as a queued write; showRestoreResult receives its
                // SaveResult.
                UiWriteQueue.submit(
                    action = { repository.restoreJson(json) },
                    onComplete = { result -> showRestoreResult(result) },
                )
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        // An empty label appears when versionName() cannot read the package info.
        binding.versionTextView.text = versionName()
        bindAboutContent()
        bindReplacementSettings()

        binding.backupRow.setOnClickListener { backupConfig() }
        binding.restoreRow.setOnClickListener { restoreConfig() }

        // Update check entry
        binding.updateRow.setOnClickListener { checkUpdateNow() }
        // The listener is detached before isChecked is set, so the initial state neither writes
        // the preference nor shows a toast.
        binding.autoUpdateSwitch.setOnCheckedChangeListener(null)
        binding.autoUpdateSwitch.isChecked = UpdateChecker.isAutoCheckEnabled(this)
        binding.autoUpdateSwitch.setOnCheckedChangeListener { _, isChecked ->
            UpdateChecker.setAutoCheckEnabled(this, isChecked)
            Toast.makeText(this, if (isChecked) "已开启自动检查更新" else "已关闭自动检查更新", Toast.LENGTH_SHORT).show()
        }

        // Same pattern; without it, restoring a hidden state would pop the confirmation dialog on
        // open.
        binding.hideLauncherSwitch.setOnCheckedChangeListener(null)
        binding.hideLauncherSwitch.isChecked = isLauncherHidden()
        // Hiding asks for confirmation first, while showing the icon applies immediately.
        binding.hideLauncherSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                showHideLauncherConfirmDialog()
            } else {
                setLauncherHidden(false)
            }
        }
        // Tapping the row toggles the switch, which fires the listener above, so row and switch
        // share one path.
        binding.hideLauncherRow.setOnClickListener {
            binding.hideLauncherSwitch.toggle()
        }
    }

    /**
     * Re-reads the stored switch values and the cached update state, so changes made while the
     * screen was paused are shown.
     */
    override fun onResume() {
        super.onResume()
        bindReplacementSettings()
        refreshUpdateStatus()
    }

    private fun backupConfig() {
        try {
            // The stamp is 14 digits in year-to-second order, giving names like
            // GText-configYYYYMMDDhhmmss.json.
            val stamp = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
            backupLauncher.launch("GText-config$stamp.json")
        } catch (t: Exception) {
            AlertDialog.Builder(this)
                .setTitle("备份失败").setMessage(t.message)
                .setPositiveButton(android.R.string.ok, null).showNonCancelable()
        }
    }

    private fun restoreConfig() {
        restoreLauncher.launch(arrayOf("application/json"))
    }

    private fun showRestoreResult(result: SaveResult) {
        if (isFinishing || isDestroyed) return
        // A restored configuration can change the three switches, so they are rebound before the
        // result is shown.
        bindReplacementSettings()
        AlertDialog.Builder(this)
            .setTitle(if (result.success) "配置已恢复并保存" else "配置未恢复")
            .setMessage(
                result.message +
                    if (result.success) "\n\n配置正在同步。" else "\n\n原配置保持不变。"
            )
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    // --- Hide launcher icon ---

    private fun isLauncherHidden(): Boolean = try {
        // The icon counts as hidden only when the alias is explicitly disabled; the default and
        // enabled states, and any exception, read as shown.
        packageManager.getComponentEnabledSetting(
            ComponentName(this, "com.torvalia.gtext.LauncherAlias")
        ) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
    } catch (_: Exception) { false }

    private fun setLauncherHidden(hide: Boolean) {
        try {
            // DONT_KILL_APP keeps this process running while the component state changes.
            packageManager.setComponentEnabledSetting(
                ComponentName(this, "com.torvalia.gtext.LauncherAlias"),
                if (hide) PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                else PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
            Toast.makeText(this,
                if (hide) "已隐藏；可在 LSPosed 管理器长按模块进入模块设置恢复"
                else "桌面图标已恢复",
                Toast.LENGTH_LONG).show()
            if (hide) {
                // The screen closes 800 ms later, which leaves time for the toast to appear first.
                binding.root.postDelayed({ finish() }, 800)
            }
        } catch (t: Exception) {
            Toast.makeText(this, "操作失败：${t.message}", Toast.LENGTH_LONG).show()
            // Revert switch state on failure
            binding.hideLauncherSwitch.setOnCheckedChangeListener(null)
            // Puts the switch back to the state before the attempt; with the listener detached,
            // this revert does not start another hide or show.
            binding.hideLauncherSwitch.isChecked = !hide
            // Reattaches the same handler that onCreate installs.
            binding.hideLauncherSwitch.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) showHideLauncherConfirmDialog()
                else setLauncherHidden(false)
            }
        }
    }

    private fun showHideLauncherConfirmDialog() {
        AlertDialog.Builder(this)
            .setTitle("隐藏桌面图标")
            .setMessage("隐藏后桌面将不再显示 GText 图标，替换功能照常运行。\n\n" +
                "如需重新显示桌面图标：\n" +
                "打开 LSPosed 管理器 → 模块列表 → 长按「GText」→ 进入「模块设置」→ 关闭「隐藏桌面图标」开关即可恢复。\n\n" +
                "确定隐藏吗？")
            .setPositiveButton("隐藏") { _, _ ->
                setLauncherHidden(true)
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                // Cancel takes the same path as back or an outside tap: the cancel listener.
                dialog.cancel()
            }
            .setOnCancelListener {
                // Revert the toggle
                binding.hideLauncherSwitch.setOnCheckedChangeListener(null)
                // Cancelling by button, back or an outside tap always leaves the switch off,
                // because the icon was not hidden.
                binding.hideLauncherSwitch.isChecked = false
                binding.hideLauncherSwitch.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) showHideLauncherConfirmDialog()
                    else setLauncherHidden(false)
                }
            }
            .show()
    }

    // --- About content ---

    private fun bindAboutContent() {
        binding.aboutDescTextView.text = "把应用里显示的文字替换成你想要的内容。"

        binding.aboutLinksTextView.text = android.text.Html.fromHtml(
            "作者：<a href=\"https://profile.example/u/10001\">示例作者（酷安）</a> · " +
            "<a href=\"https://code.example/gtext-dev/gtext\">GitHub</a>" +
            "<br/>" +
            "交流群：<a href=\"https://chat.example/gtext-group\">Telegram 群</a>",
            android.text.Html.FROM_HTML_MODE_LEGACY
        )
        // Without LinkMovementMethod, the anchors produced by Html.fromHtml render but do not
        // respond to taps.
        binding.aboutLinksTextView.movementMethod =
            android.text.method.LinkMovementMethod.getInstance()
        binding.aboutLinksTextView.setLinkTextColor(getColor(R.color.primary))
    }

    // --- Global replacement switches ---

    private fun bindReplacementSettings() {
        // All three listeners are detached before the stored values are pushed in, so a rebind
        // never triggers a save; each call then attaches fresh listeners.
        binding.pauseSwitch.setOnCheckedChangeListener(null)
        binding.toastSwitch.setOnCheckedChangeListener(null)
        binding.deepSwitch.setOnCheckedChangeListener(null)
        binding.pauseSwitch.isChecked = repository.isPaused
        binding.toastSwitch.isChecked = repository.activationToastEnabled
        binding.deepSwitch.isChecked = repository.isDeepMode

        binding.pauseSwitch.setOnCheckedChangeListener { _, isChecked ->
            saveSetting {
                repository.setPaused(isChecked)
            }
        }
        binding.toastSwitch.setOnCheckedChangeListener { _, isChecked ->
            saveSetting {
                repository.setActivationToastEnabled(isChecked)
            }
        }
        binding.deepSwitch.setOnCheckedChangeListener { _, isChecked ->
            saveSetting(message = "已保存深度模式，发布后重启目标应用生效") {
                repository.setDeepMode(isChecked)
            }
        }
    }

    /**
     * Disables all three switches while the write is queued, so no second change can be submitted
     * until it finishes. On completion it rebinds from the repository, so the switches show the
     * stored values rather than the tapped ones. On success the toast shows message, otherwise
     * result.message.
     */
    private fun saveSetting(
        message: String = "设置已保存，正在同步",
        action: () -> SaveResult,
    ) {
        binding.pauseSwitch.isEnabled = false
        binding.toastSwitch.isEnabled = false
        binding.deepSwitch.isEnabled = false
        UiWriteQueue.submit(
            action = action,
            onComplete = { result ->
                if (isFinishing || isDestroyed) return@submit
                bindReplacementSettings()
                binding.pauseSwitch.isEnabled = true
                binding.toastSwitch.isEnabled = true
                binding.deepSwitch.isEnabled = true
                Toast.makeText(
                    this,
                    if (result.success) message else result.message,
                    Toast.LENGTH_LONG
                ).show()
            },
        )
    }

    /**
     * Returns an empty string when the package info is missing, has a null versionName, or the
     * call throws.
     */
    private fun versionName(): String = try {
        packageManager.getPackageInfo(
            packageName,
            PackageManager.PackageInfoFlags.of(0)
        ).versionName ?: ""
    } catch (_: Exception) { "" }

    // --- Update ---

    private fun checkUpdateNow() {
        // Show immediate feedback while checking
        binding.updateStatus.text = "检查中…"
        binding.updateStatus.setTextColor(getColor(R.color.text_secondary))
        // Read before the check starts, so the up-to-date dialog reports the time of the earlier
        // check, not this one.
        val priorCheckedAt = UpdateChecker.lastCheckedAt(this)
        UpdateChecker.check(this, force = true) { info, error ->
            if (isFinishing || isDestroyed) return@check
            val current = UpdateChecker.currentVersion(this)
            // Branch order matters: an error wins even if info is present, and a fetched but not
            // newer version falls through to the up-to-date case.
            when {
                error != null -> {
                    refreshUpdateStatus()
                    AlertDialog.Builder(this)
                        .setTitle("检查更新失败")
                        .setMessage(error)
                        .setPositiveButton("打开 GitHub") { _, _ ->
                            openUrl("https://code.example/gtext-dev/gtext/releases")
                        }
                        .setNegativeButton("关闭", null)
                        .showNonCancelable()
                }
                info != null && UpdateChecker.isNewer(info.version, current) -> {
                    refreshUpdateStatus()
                    showUpdateDialog(info)
                }
                else -> {
                    refreshUpdateStatus()
                    // A stored time of 0 or less means no earlier check, which selects the
                    // first-check text.
                    val timeText = if (priorCheckedAt > 0)
                        "\n\n上次检查时间：${SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(priorCheckedAt))}"
                    else
                        "\n\n这是首次检查更新。"
                    AlertDialog.Builder(this)
                        .setTitle("已是最新版本")
                        .setMessage("当前版本 v${current} 已是最新。$timeText")
                        .setPositiveButton(android.R.string.ok, null)
                        .showNonCancelable()
                }
            }
        }
    }

    /** Shows the cached update availability, or the current version. */
    private fun refreshUpdateStatus() {
        // Uses only cached data, with no network call; for example, cached 1.2.0 against current
        // 1.1.0 shows the found label in the primary colour, assuming isNewer orders them that
        // way.
        val current = UpdateChecker.currentVersion(this)
        val cached = UpdateChecker.cachedInfo(this)
        if (cached != null && UpdateChecker.isNewer(cached.version, current)) {
            binding.updateStatus.text = "发现 ${cached.version}"
            binding.updateStatus.setTextColor(getColor(R.color.primary))
        } else {
            binding.updateStatus.text = "v${current}"
            binding.updateStatus.setTextColor(getColor(R.color.text_secondary))
        }
    }

    private fun showUpdateDialog(info: UpdateInfo) {
        val msg = buildString {
            append("当前版本：v").append(UpdateChecker.currentVersion(this@SettingsActivity)).append('\n')
            append("最新版本：v").append(info.version).append('\n')
            // Optional fields are skipped when they are null or empty, so no empty label lines
            // appear.
            info.publishedAt?.takeIf { it.isNotEmpty() }?.let { append("发布时间：").append(it).append('\n') }
            info.assetName?.takeIf { it.isNotEmpty() }?.let { append("附件：").append(it).append('\n') }
            append("\n更新内容：\n")
            // A blank changelog is replaced by a placeholder, so the section is never empty.
            append(info.changelog.ifBlank { "（作者未填写更新说明）" })
        }
        // Scrollable TextView so a long changelog fits.
        val density = resources.displayMetrics.density
        // The padding is 20 dp at the sides, 12 dp at the top and 8 dp at the bottom, converted
        // with density; at density 2.0 that is 40, 24, 40 and 16 px.
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(
                (20 * density).toInt(), (12 * density).toInt(),
                (20 * density).toInt(), (8 * density).toInt()
            )
        }
        // The ScrollView holds the single TextView, so a long message scrolls inside the dialog
        // instead of stretching it.
        val scrollView = ScrollView(this).apply {
            val tv = TextView(this@SettingsActivity).apply {
                text = msg
                textSize = 14f
                setLineSpacing(0f, 1.3f)
            }
            addView(tv, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ))
        }
        container.addView(scrollView)

        val builder = AlertDialog.Builder(this)
            .setTitle("发现新版本 v${info.version}")
            .setView(container)
            .setPositiveButton("前往下载页") { _, _ ->
                openUrl(info.releaseUrl ?: "https://code.example/gtext-dev/gtext/releases")
            }
            .setNegativeButton("关闭", null)
        // The direct-download button is added only when an asset URL exists.
        if (!info.assetUrl.isNullOrEmpty()) {
            builder.setNeutralButton("直接下载 APK") { _, _ -> openUrl(info.assetUrl) }
        }
        builder.showNonCancelable()
    }

    /**
     * A null or empty URL does nothing; if startActivity throws, for example because no app can
     * view the URL, a short toast is shown instead.
     */
    private fun openUrl(url: String?) {
        if (url.isNullOrEmpty()) return
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: Exception) {
            Toast.makeText(this, "无法打开链接", Toast.LENGTH_SHORT).show()
        }
    }
}
