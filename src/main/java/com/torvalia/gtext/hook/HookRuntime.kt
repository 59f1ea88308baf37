/*
 * Builds the replacement state for one hooked package from a configuration snapshot. It finds the
 * package's app entry, decides which channels stay on, and feeds the enabled app rules and global
 * rules into one ReplacementEngine. The web script is built lazily from the snapshot version and
 * the engine rules. It uses webActive as it stands on first access.
 */
package com.torvalia.gtext.hook

import android.text.StaticLayout
import com.torvalia.gtext.core.EngineRule
import com.torvalia.gtext.core.ReplacementEngine
import com.torvalia.gtext.data.ConfigApp
import com.torvalia.gtext.data.ConfigRule
import com.torvalia.gtext.data.ConfigSnapshot
import com.torvalia.gtext.hook.web.WebRuntime
import java.util.WeakHashMap

internal class HookRuntime(
    val snapshot: ConfigSnapshot,
    val packageName: String,
    val source: String
) {
    /**
     * Null when the package has no entry, which leaves enabled false and the engine empty.
     */
    private val app = snapshot.appRules.find { it.packageName == packageName }

    // 应用可按通道关闭替换；未明确关闭的通道保持开启。
    val channels = linkedSetOf("text", "menu", "notification", "web", "canvas").apply {
        removeAll(app?.channels.orEmpty().filterValues { !it }.keys)
    }

    val enabled = app?.enabled == true

    // 替换引擎只包含当前应用和全局的已启用规则。
    val engine: ReplacementEngine = ReplacementEngine(
        if (enabled) {
            // The !! cannot fail here, because enabled is only true when app is non-null; app
            // rules are listed before global rules.
            app!!.rules.filter { it.enabled }.map { it.toEngine(packageName) } +
                snapshot.globalRules.filter { it.enabled }.map { it.toEngine("global") }
        } else emptyList()
    )

    // 记录已检查过的 StaticLayout；弱引用键让临时布局可被回收。
    val checkedLayouts = WeakHashMap<StaticLayout, Boolean>()

    val webScript: String by lazy {
        WebRuntime.INSTANCE.script("${snapshot.version.epoch}:${snapshot.version.revision}", engine.rules, webActive)
    }

    /**
     * A getter, so the pause setting is read again on every call.
     */
    val webActive get() = enabled && !snapshot.settings.paused && "web" in channels && !engine.isEmpty

    private fun ConfigRule.toEngine(scope: String) = EngineRule(
        id = id,
        original = originalText,
        replacement = replacementText,
        isRegex = isRegex,
        ignoreCase = ignoreCase,
        style = style,
        source = scope
    )
}
