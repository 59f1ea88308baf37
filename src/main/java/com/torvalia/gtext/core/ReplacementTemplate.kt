/*
 * Expands replacement templates. {date}, {time} and {datetime}, each optionally with a custom
 * format, become formatted times, {random} becomes an integer, and $1..$9 become regex group
 * values.
 */
package com.torvalia.gtext.core

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ReplacementTemplate {
    private val token = Regex("""\{(date|time|datetime)(?::([^}]{1,40}))?\}|\{random\}""")
    private val group = Regex("""\$([1-9])""")
    fun isDynamic(template: String): Boolean = token.containsMatchIn(template)
    fun expand(template: String, now: Date, random: () -> Int): String = token.replace(template) { m ->
        if (m.value == "{random}") return@replace random().toString()
        val pattern = m.groups[2]?.value ?: when(m.groupValues[1]) { "date" -> "yyyy-MM-dd"; "time" -> "HH:mm"; else -> "yyyy-MM-dd HH:mm" }
        // A format that SimpleDateFormat rejects leaves the token text unchanged.
        try { SimpleDateFormat(pattern, Locale.getDefault()).format(now) } catch (e: IllegalArgumentException) { m.value }
    }
    /**
     * A group number beyond the match's groups expands to empty text.
     */
    fun expandGroups(template: String, groups: List<String>): String = group.replace(template) { m -> groups.getOrNull(m.groupValues[1].toInt()).orEmpty() }
    /**
     * Cutting at 499 when a surrogate pair crosses the boundary avoids splitting one character.
     */
    fun limit(text: String): String = if (text.length <= 500) text else text.substring(0, if (text[499].isHighSurrogate() && text[500].isLowSurrogate()) 499 else 500)
}
