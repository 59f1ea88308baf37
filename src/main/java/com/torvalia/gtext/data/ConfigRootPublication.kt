/*
 * Builds a root shell script that copies a config file to a shared path under a file lock,
 * refusing to replace a newer published version. It also parses the script's output to recover
 * that newer version. The exit codes and the GTEXT_NEWER line are how the script reports back to
 * observedVersion.
 */
package com.torvalia.gtext.data

/**
 * root 配置发布脚本。
 */
object ConfigRootPublication {
    /**
     * Exit code used when the published file already holds a newer version than the one being
     * published.
     */
    const val NEWER_VERSION_EXIT = 76

    /**
     * 生成 root 发布脚本。
     *
     * @param stagedPath 预暂存配置文件路径。
     * @param checkedPath 校验后拷贝文件路径。
     * @param version 发布目标版本。
     * @param stagingSuffix 暂存后缀。
     * @param publicPath 发布目标路径。
     * @return 脚本内容。
     */
    fun script(
        stagedPath: String,
        checkedPath: String,
        version: ConfigVersion,
        stagingSuffix: String,
        publicPath: String = TMP_SNAPSHOT_PATH,
    ): String {
        // The temporary file sits beside the target, so the final mv replaces it with a single
        // rename.
        val temporaryPath = "$publicPath.next.$stagingSuffix"
        // The lock is retried 20 times with 0.1 s sleeps. Exit 73 means flock is missing, 74 that
        // the lock was not taken, and 75 that the staged header is missing or differs from
        // version. An equal published version is overwritten.
        return """
            command -v flock >/dev/null 2>&1 || exit 73
            exec 9>${"$publicPath.lock".quote()} || exit 74
            attempt=0
            until flock -n 9 9>&9; do
              attempt=${'$'}((attempt + 1))
              [ "${'$'}attempt" -ge 20 ] && exit 74
              sleep 0.1
            done
            set -- ${'$'}(sed -n ${"s/^{\"schema\":1,\"epoch\":\\([0-9][0-9]*\\),\"revision\":\\([0-9][0-9]*\\),.*/\\1 \\2/p".quote()} ${stagedPath.quote()})
            [ "${'$'}#" -eq 2 ] || exit 75
            [ "${'$'}1" -eq ${version.epoch} ] && [ "${'$'}2" -eq ${version.revision} ] || exit 75
            if [ -f ${publicPath.quote()} ]; then
              set -- ${'$'}(sed -n ${"s/^{\"schema\":1,\"epoch\":\\([0-9][0-9]*\\),\"revision\":\\([0-9][0-9]*\\),.*/\\1 \\2/p".quote()} ${publicPath.quote()})
              if [ "${'$'}#" -eq 2 ]; then
                if [ "${'$'}1" -gt ${version.epoch} ] || { [ "${'$'}1" -eq ${version.epoch} ] && [ "${'$'}2" -gt ${version.revision} ]; }; then
                  printf 'GTEXT_NEWER %s %s\n' "${'$'}1" "${'$'}2"
                  exit ${NEWER_VERSION_EXIT}
                fi
              fi
            fi
            trap ${"rm -f ${temporaryPath.quote()}".quote()} EXIT
            cp ${checkedPath.quote()} ${temporaryPath.quote()} && chmod 644 ${temporaryPath.quote()} && mv -f ${temporaryPath.quote()} ${publicPath.quote()}
        """.trimIndent()
    }

    /**
     * 解析 root 发布结果中的较新版本。
     *
     * @param output root 命令输出。
     * @return 发布端版本；不存在或非法时为空。
     */
    fun observedVersion(output: String): ConfigVersion? {
        // Example: a line "GTEXT_NEWER 3 7" gives ConfigVersion(3, 7). Values that overflow Long,
        // or are zero, give null.
        val match = Regex("(?m)^GTEXT_NEWER ([0-9]+) ([0-9]+)\\r?$").find(output) ?: return null
        val epoch = match.groupValues[1].toLongOrNull() ?: return null
        val revision = match.groupValues[2].toLongOrNull() ?: return null
        if (epoch <= 0L || revision <= 0L) return null
        return ConfigVersion(epoch, revision)
    }

    /**
     * Single-quotes a value for the shell. For example, a'b becomes 'a'\''b', so the value stays
     * one argument.
     */
    private fun String.quote(): String = "'${this.replace("'", "'\\''")}'"
}
