/*
 * Holds one app's rules, its enabled flag and a per-channel on/off map.
 */
package com.torvalia.gtext.data

data class AppRule(
    val packageName: String,
    val appName: String,
    val rules: MutableList<Rule> = mutableListOf(),
    var enabled: Boolean = true,
    val channels: MutableMap<String, Boolean> = mutableMapOf(),
)
