/*
 * Checks a remote release endpoint for a newer app version and keeps the last good response, its
 * ETag and the fetch time in private SharedPreferences. check() either answers from that cache
 * inside the six-hour window or fetches on a single daemon worker thread. It sends the ETag for
 * conditional requests, retries network exceptions once, and posts every outcome to the main
 * thread. parse() turns the release JSON into UpdateInfo, using normalizeVersion() and
 * cleanMarkdown(). isNewer() and the notified/auto-check flags let callers decide whether to
 * prompt the user.
 */
package com.torvalia.gtext.data

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Pattern
import javax.net.ssl.SSLException

/**
 * 通过 GitHub Releases API "latest" 检查更新。
 * 不引入第三方库（JDK HttpURLConnection + org.json）。
 */
object UpdateChecker {

    private const val TAG = "GText"

    private const val API_URL =
        "https://api.github.com/repos/example-user/example-repo/releases/latest"

    private const val PREFS = "gtext_update"
    private const val KEY_LAST_CHECK = "last_check_at"
    private const val KEY_NOTIFIED = "notified_version"
    private const val KEY_AUTO = "auto_check"
    private const val KEY_CACHED = "cached_json"      // 最近一次成功拉取的 Release JSON
    private const val KEY_ETAG = "etag"               // GitHub ETag，用于条件请求（304）

    /** 自动检查最小间隔：6 小时。未 Force 时窗口内直接返回缓存，不发起网络。 */
    const val AUTO_INTERVAL_MS = 6 * 60 * 60 * 1000L

    /**
     * A single thread serializes all checks, so overlapping check() calls queue rather than race
     * on the shared preference keys.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { it.createThread() }

    /**
     * 检查更新并在主线程通过 callback 回调；失败时在回调的第二个参数带上说明。
     *
     * - force=true：绕过 [AUTO_INTERVAL_MS] 窗口直接发请求，且不携带 ETag。
     * - force=false（自动）：若距上次抓取 < [AUTO_INTERVAL_MS]，直接返回本地缓存、不联网。
     */
    fun check(
        context: Context,
        force: Boolean = false,
        callback: (UpdateInfo?, String?) -> Unit,
    ) {
        val appCtx = context.applicationContext
        // Captured before the task is queued, so the stored timestamp is when the check was
        // requested, not when the response arrived.
        val now = System.currentTimeMillis()

        // The lastCheckedAt() default of 0 makes the first automatic check always go to the
        // network; the cached answer is still delivered through post(), so the callback runs later
        // on the main thread either way.
        if (!force && now - lastCheckedAt(appCtx) < AUTO_INTERVAL_MS) {
            post(callback, cachedInfo(appCtx), null)
            return
        }

        executor.execute(Runnable {
            var connection: HttpURLConnection? = null
            // Only returned if both attempts throw; each exception replaces it with
            // describeError()'s text.
            var lastError = "网络不可用，请检查网络后重试"
            var attempt = 1
            // 最多尝试 2 次：仅对网络层异常重试；GitHub 明确响应（含 304/403）不重试。
            while (attempt < 3) {
                try {
                    // A JVM system property with this key replaces the built-in endpoint;
                    // otherwise API_URL is used.
                    val url = URL(System.getProperty("gtext.update.apiUrl", API_URL))
                    connection = url.openConnection() as HttpURLConnection
                    connection.requestMethod = "GET"
                    connection.connectTimeout = 6_000
                    connection.readTimeout = 9_000
                    connection.setRequestProperty("Accept", "application/vnd.github+json")
                    connection.setRequestProperty("User-Agent", "GText-UpdateChecker")

                    // 携带 ETag：未变更时服务器返回 304
                    val etag = prefs(appCtx).getString(KEY_ETAG, null)
                    // A forced check skips If-None-Match so the server must send a full body,
                    // which refreshes the cache even if it was unreadable.
                    if (!force && !etag.isNullOrEmpty()) {
                        connection.setRequestProperty("If-None-Match", etag)
                    }

                    // responseCode is where the connection is actually made, so network exceptions
                    // surface here and go to the catch block.
                    val code = connection.responseCode
                    when (code) {
                        HttpURLConnection.HTTP_OK -> {
                            val body = connection.inputStream
                                .bufferedReader(Charsets.UTF_8)
                                .use { it.readText() }
                            // A body that is not valid JSON throws here, before anything is saved,
                            // so it is treated as a failed attempt and retried.
                            val info = parse(JSONObject(body))
                            // 落盘缓存 + 时间戳 + ETag
                            prefs(appCtx).edit()
                                .putLong(KEY_LAST_CHECK, now)
                                .putString(KEY_CACHED, body)
                                .putString(KEY_ETAG, connection.getHeaderField("ETag"))
                                .apply()
                            post(callback, info, null)
                        }
                        // 304 carries no body, so the answer comes from the stored JSON that
                        // matches the ETag that was sent.
                        HttpURLConnection.HTTP_NOT_MODIFIED -> {
                            // 命中缓存；仍然更新 last-check，让窗口继续滑动
                            prefs(appCtx).edit().putLong(KEY_LAST_CHECK, now).apply()
                            post(callback, cachedInfo(appCtx), null)
                        }
                        // Stamping the check time here keeps automatic checks from hitting a rate
                        // limit again within AUTO_INTERVAL_MS; other HTTP errors are not stamped,
                        // so the next automatic check retries.
                        HttpURLConnection.HTTP_FORBIDDEN -> {
                            // 可能被限流；提示用户稍后再试
                            prefs(appCtx).edit().putLong(KEY_LAST_CHECK, now).apply()
                            post(callback, null, "请求过于频繁（GitHub 限制），请稍后再试")
                        }
                        else -> post(callback, null, "获取失败（HTTP $code）")
                    }
                    // The finally block still runs on this return, so the connection is
                    // disconnected before the task ends.
                    return@Runnable  // 结束外层 lambda，不重试
                } catch (e: Exception) {
                    lastError = describeError(e)
                    // 网络层异常：首次失败后稍等再重试
                    if (attempt < 2) {
                        // Sleeps 700 ms only after the first failure; after the second failure the
                        // loop exits straight to the error callback.
                        try { Thread.sleep(700L * attempt) } catch (_: Throwable) {}
                    }
                } finally {
                    try { connection?.disconnect() } catch (_: Throwable) {}
                    connection = null
                }
                attempt++
            }
            post(callback, null, lastError)
        })
    }

    /** 最近一次成功记录的更新信息（无网络可用时兜底）。 */
    fun cachedInfo(context: Context): UpdateInfo? {
        // Returns null both when nothing has been cached and when the stored text no longer
        // parses.
        val raw = prefs(context).getString(KEY_CACHED, null) ?: return null
        return try {
            parse(JSONObject(raw))
        } catch (_: Exception) {
            null
        }
    }

    private fun post(
        callback: (UpdateInfo?, String?) -> Unit,
        info: UpdateInfo?,
        error: String?,
    ) {
        // A new Handler on the main looper lets this be called from the worker thread or the
        // caller's thread alike.
        Handler(Looper.getMainLooper()).post { callback(info, error) }
    }

    /** 把常见网络异常归类成可读提示。 */
    private fun describeError(e: Exception): String = when (e) {
        is UnknownHostException ->
            "域名解析失败：当前网络无法解析 api.github.com\n（移动网络常见 DNS 污染，可尝试切换网络或用浏览器打开）"
        is SocketTimeoutException ->
            "连接超时：网络未能在限定时间内连上 GitHub\n（移动网络或代理环境下较常见，可重试或改用浏览器）"
        is javax.net.ssl.SSLException ->
            "TLS 连接失败：连接可能被网络环境干扰\n（可尝试切换网络或用浏览器打开）"
        is java.net.ConnectException ->
            "连接被拒绝或网络不可达\n（请检查当前网络是否限制了该应用联网）"
        else -> "检查失败：${e.javaClass.simpleName}" + (e.message?.let { " · $it" } ?: "")
    }

    private fun parse(root: JSONObject): UpdateInfo {
        // Falls back to the release name when tag_name is absent, then to an empty string.
        val tag = root.optString("tag_name", root.optString("name", ""))
        val version = normalizeVersion(tag)
        val name = root.optString("name", null)
        val rawBody = root.optString("body", "")
        val body = cleanMarkdown(rawBody)
        val htmlUrl = root.optString("html_url", null)
        // Keeps the first ten characters, which is the date part of an ISO timestamp such as
        // 2024-05-01T10:00:00Z.
        val publishedAt = root.optString("published_at", "").take(10) // "yyyy-MM-dd"

        var apkUrl: String? = null
        var apkName: String? = null
        root.optJSONArray("assets")?.let { assets ->
            for (i in 0 until assets.length()) {
                val asset = assets.optJSONObject(i) ?: continue
                val assetName = asset.optString("name", "")
                // The first asset whose name ends in .apk, in any letter case, wins, and the loop
                // stops there.
                if (assetName.endsWith(".apk", ignoreCase = true)) {
                    apkUrl = asset.optString("browser_download_url", null)
                    apkName = assetName
                    break
                }
            }
            // 没有 .apk 就退而求其次取第一个附件
            if (apkName == null && assets.length() > 0) {
                assets.optJSONObject(0)?.let {
                    apkName = it.optString("name", null)
                    apkUrl = it.optString("browser_download_url", null)
                }
            }
        }

        return UpdateInfo(
            version = version,
            name = name,
            changelog = body,
            assetName = apkName,
            assetUrl = apkUrl,
            releaseUrl = htmlUrl,
            publishedAt = publishedAt,
        )
    }

    /**
     * 当前已安装版本号（如 "0.1.7"）。
     */
    fun currentVersion(context: Context): String {
        return try {
            val pi: PackageInfo = context.packageManager
                .getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
            // Yields an empty string when the package has no versionName or the lookup throws.
            pi.versionName ?: ""
        } catch (_: Exception) {
            ""
        }
    }

    /** 标准化版本字符串：去掉 "v" / "V" 前缀，优先取首个带点的数字串，否则取首个数字串（兼容 "v1.0" / "V1.0"）。 */
    fun normalizeVersion(tag: String?): String {
        if (tag.isNullOrBlank()) return ""
        // 1. 去掉 "v" / "V" 前缀
        val cleaned = tag.trim().removePrefix("v").removePrefix("V")
        // 2. 取数字（可带点）子串，如 "v1.0.2" -> "1.0.2"
        val re = Regex("""\d+(?:\.\d+)*""")
        val all = re.findAll(cleaned).toList()
        // Prefers the first dotted number run, then the first bare number, then the cleaned text
        // itself: "build 7 v2.1" gives "2.1", "r42" gives "42", "latest" stays "latest".
        return if (all.isEmpty()) cleaned else all.firstOrNull { it.value.contains('.') }?.value
            ?: all.first().value
    }

    /** 比较两个版本号，若 [remote] 新于 [local] 返回 true。 */
    fun isNewer(remote: String?, local: String): Boolean {
        if (remote.isNullOrBlank()) return false
        // Both sides are normalized first, so a tag such as "v1.2.0-beta" compares as "1.2.0".
        val r = segments(normalizeVersion(remote))
        val l = segments(normalizeVersion(local))
        val max = maxOf(r.size, l.size)
        for (i in 0 until max) {
            // Missing segments count as 0, so "1.0" against "1.0.0" is equal and returns false,
            // while "1.2" against "1.1.9" returns true at the second segment.
            val rv = r.getOrElse(i) { 0 }
            val lv = l.getOrElse(i) { 0 }
            if (rv != lv) return rv > lv
        }
        return false
    }

    /**
     * Non-digit characters are dropped from each piece, and an empty piece becomes 0: "1.0-rc3"
     * gives [1, 0, 3].
     */
    private fun segments(v: String): List<Int> =
        v.trim().removePrefix("v").removePrefix("V")
            .split('.', '-', '_', '+')
            .map { part -> part.filter { c -> c.isDigit() }.toIntOrNull() ?: 0 }

    /** 清理 GitHub 发布说明里的 Markdown 标记，便于纯文本展示。 */
    private fun cleanMarkdown(body: String): String {
        // The order matters. "**" is stripped before the list rule, so "**bold**" is not mistaken
        // for a bullet, while a leading "* " still becomes "· ". For example, "## Fixes\n-
        // [Issue](u) done" becomes "Fixes\n· Issue done".
        if (body.isBlank()) return ""
        return body
            .replace(Regex("^#{1,6}\\s*", RegexOption.MULTILINE), "")   // 标题 #, ##, ###, #### …
            .replace("**", "")                                          // 粗体
            .replace("__", "")                                          // 下划线粗体
            .replace(Regex("`([^`]*)`"), "$1")                          // 行内代码 `code`
            .replace(Regex("\\[([^\\]]+)]\\(([^)]+)\\)"), "$1")          // 链接 [text](url)
            .replace(Regex("^\\s*[-*+]\\s+", RegexOption.MULTILINE), "· ") // 列表符号
            .trim()
    }

    /** 记录某个版本已提示过。 */
    fun markNotified(context: Context, version: String) =
        prefs(context).edit().putString(KEY_NOTIFIED, version).apply()

    /**
     * Only one version is remembered, so marking a newer version makes hasNotified false for the
     * older one.
     */
    fun hasNotified(context: Context, version: String): Boolean =
        prefs(context).getString(KEY_NOTIFIED, "") == version

    /**
     * Defaults to enabled when the flag has never been written.
     */
    fun isAutoCheckEnabled(context: Context): Boolean =
        prefs(context).getBoolean(KEY_AUTO, true)

    fun setAutoCheckEnabled(context: Context, enabled: Boolean) =
        prefs(context).edit().putBoolean(KEY_AUTO, enabled).apply()

    /** 上次实际联网检查的时间戳（毫秒）；0 表示从未检查过。 */
    fun lastCheckedAt(context: Context): Long =
        prefs(context).getLong(KEY_LAST_CHECK, 0L)

    /**
     * Goes through applicationContext so that an Activity passed in does not tie the preferences
     * to its lifetime.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** 更新检查用的后台守护线程。 */
    private fun Runnable.createThread(): Thread =
        Thread(this, "GText-Update").apply { isDaemon = true }
}
