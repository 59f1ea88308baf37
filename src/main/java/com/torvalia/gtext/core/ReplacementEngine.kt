/*
 * Rewrites text with an ordered list of literal or regex rules. The constructor compiles each rule
 * once. matches() finds hit ranges that do not overlap and caches them, and replace() puts each
 * range's expanded replacement into the source. If the raw text has no hit, matching is retried on
 * a folded copy and the ranges are mapped back to source indices. Dates and random numbers come
 * from the injected now and random functions.
 */
package com.torvalia.gtext.core

import java.util.Date
import java.util.TreeMap
import kotlin.random.Random

/**
 * 预编译规则的文本替换引擎。
 *
 * 原文无命中时，在归一文本上重试，命中区间再映射回原文坐标。
 * 规则集无动态变量时启用 LRU 缓存；含动态模板时不缓存。
 */
class ReplacementEngine(
    rules: List<EngineRule>,
    private val now: () -> Date = { Date() },
    private val random: () -> Int = { Random.nextInt() },
) {
    // pattern is null for literal rules, which collect() then searches with indexOf.
    data class Compiled(val rule: EngineRule, val pattern: Regex?)

    private val compiled: List<Compiled>
    /** 构建时不合法的正则会被跳过，并把原因记录在这里。 */
    val errors: MutableList<String> = mutableListOf()

    init {
        /**
         * Rules with an empty original are dropped before compiling, so the literal search loop
         * never gets a zero-length needle.
         */
        val usable = rules.filter { it.original.isNotEmpty() }
        // 每条规则独立编译——单条非法正则只记入 errors 并跳过该条，绝不拖垮整组字符串替换规则
        compiled = usable.mapNotNull { rule ->
            try {
                val pattern = if (rule.isRegex) {
                    val options = if (rule.ignoreCase) setOf(RegexOption.IGNORE_CASE) else emptySet()
                    Regex(rule.original, options)
                } else null
                Compiled(rule, pattern)
            } catch (e: IllegalArgumentException) {
                errors += "规则 ${rule.id}: ${e.message}"
                null
            }
        }
    }

    // Only rules that compiled appear here, so a rule recorded in errors is absent from this list.
    val rules: List<EngineRule> = compiled.map { it.rule }
    val isEmpty: Boolean get() = compiled.isEmpty()
    // When any replacement holds a date, time or random token, results can differ per call, so
    // matches() skips the cache.
    val hasDynamicVariables: Boolean = compiled.any { ReplacementTemplate.isDynamic(it.rule.replacement) }

    // 按访问顺序淘汰的 LRU 缓存，最多 256 条。
    private val cache = object : LinkedHashMap<String, List<TextMatch>>(256, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, List<TextMatch>>?): Boolean =
            size > 256
    }

    /** 收集互不重叠的命中区间（先到先得），结果按起点排序。 */
    private fun collect(source: String): List<TextMatch> {
        val out = mutableListOf<TextMatch>()
        val occupied = TreeMap<Int, Int>() // start -> end
        // 当前时间只在首次需要时取一次，整个 collect 内共用
        val date by lazy { now() }

        fun accept(start: Int, end: Int, replacementTemplate: String, rule: EngineRule) {
            if (start == end) return
            val floor = occupied.floorEntry(start)
            // The nearest range starting at or before start must end by start; with 3..7 occupied,
            // a hit at 5 is rejected.
            if ((floor?.value ?: -1) > start) return
            val ceiling = occupied.ceilingKey(start) ?: Int.MAX_VALUE
            // The next range starting at or after start must not begin before end, so a hit that
            // would swallow a later range is dropped.
            if (ceiling < end) return
            // 单条替换文本封顶
            val text = ReplacementTemplate.limit(ReplacementTemplate.expand(replacementTemplate, date, random))
            occupied[start] = end
            out += TextMatch(start, end, text, rule)
        }

        // Rules are tried in list order, so an earlier rule wins any overlap with a later one.
        for (item in compiled) {
            val rule = item.rule
            val pattern = item.pattern
            if (pattern != null) {
                for (m in pattern.findAll(source)) {
                    accept(m.range.first, m.range.last + 1, ReplacementTemplate.expandGroups(rule.replacement, m.groupValues), rule)
                }
            } else {
                var from = 0
                while (from <= source.length - rule.original.length) {
                    val at = source.indexOf(rule.original, from, ignoreCase = rule.ignoreCase)
                    if (at < 0) break
                    accept(at, at + rule.original.length, rule.replacement, rule)
                    // Jumping past the whole match keeps one rule's literal hits from overlapping
                    // each other.
                    from = at + rule.original.length
                }
            }
        }
        // Hits are gathered in rule order, so they are sorted for replace(), which walks them left
        // to right.
        return out.sortedBy { it.start }
    }

    /** 返回归一后的文本及其每个字符在原文中的下标；无需归一或归一后为空时返回 null。 */
    private fun normalize(source: String): Pair<String, IntArray>? {
        // 隐形字符（零宽等）与全角英数符号归一，使"全角/带隐形字符绕过正则"的规则仍能命中；
        // 归一仅用于匹配，命中区间按映射回原文，原文本身不被改写。
        val builder = StringBuilder(source.length)
        val map = IntArray(source.length)
        var changed = false
        var kept = 0
        for (i in source.indices) {
            val c = source[i]
            val folded: Char? = when (c) {
                '\u200B', '\u200C', '\u200D', '\uFEFF', '\u00AD' -> null // 删除隐形控制符
                '\u00A0', '\u3000' -> ' '
                in '\uFF01'..'\uFF5E' -> c - 0xFEE0
                else -> c
            }
            if (folded != c) changed = true
            if (folded != null) {
                builder.append(folded)
                // map[k] holds the source index of the k-th kept character; dropped invisible
                // characters get no entry.
                map[kept] = i
                kept++
            }
        }
        if (!changed) return null
        val text = builder.toString()
        if (text.isEmpty() || text == source) return null
        return text to map.copyOf(kept)
    }

    fun matches(source: String): List<TextMatch> {
        if (source.isEmpty() || isEmpty) return emptyList()
        // 无动态变量：LRU 缓存安全
        if (!hasDynamicVariables) synchronized(cache) { cache[source] }?.let { return it }
        var found = collect(source)
        if (found.isEmpty()) normalize(source)?.let { (text, indexMap) ->
            // 把归一文本的命中区间映射回原文；非重叠区间映射后依然按起点有序。
            found = collect(text).map {
                it.copy(start = indexMap[it.start], end = indexMap[it.end - 1] + 1)
            }
        }
        // 动态模板 / 超长输入（>8192）不缓存
        if (!hasDynamicVariables && source.length <= 8192) {
            synchronized(cache) { cache.put(source, found) }
        }
        return found
    }

    /** 把命中区间替换为各自的替换文本。 */
    fun replace(source: String): String {
        val found = matches(source)
        if (found.isEmpty()) return source
        return buildString {
            var cursor = 0
            found.forEach { match ->
                append(source, cursor, match.start)
                append(match.replacement)
                // cursor skips each replaced span, and the sorted, non-overlapping ranges keep it
                // from moving backwards.
                cursor = match.end
            }
            append(source, cursor, source.length)
        }
    }
}
