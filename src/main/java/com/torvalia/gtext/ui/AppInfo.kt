package com.torvalia.gtext.ui

/**
 * An installed app as the picker lists it. isSystemApp marks packages installed outside
 * /data/app/.
 */
data class AppInfo(
    val name: String,
    val packageName: String,
    val isSystemApp: Boolean
)
