/*
 * Exercises ReplacementEngine with ordered EngineRule lists through replace, matches, rules and
 * errors. It covers plain, case-folded and regex hits, bad patterns, injected date and random
 * sources, overlap resolution by rule order, and a retry on normalised text.
 */
package com.torvalia.gtext.core

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ReplacementEngineTest {

    private fun rule(id: Long, original: String, replacement: String, regex: Boolean = false, ignoreCase: Boolean = false) =
        EngineRule(id, original, replacement, isRegex = regex, ignoreCase = ignoreCase)

    @Test
    fun replacesPlainIgnoreCaseAndRegexGroups() {
        val engine = ReplacementEngine(
            listOf(
                rule(1, "hello", "你好"),
                rule(2, "WORLD", "世界", ignoreCase = true),
                rule(3, "(\\d+) items?", "$1 件", regex = true),
                rule(4, "Case", "x"),
            )
        )
        // Rule 4 is case-sensitive, so the trailing lowercase "case" stays as it is, while rule 3
        // carries group 1, the "3", into its output.
        assertEquals("你好 世界, 3 件, case", engine.replace("hello world, 3 items, case"))
        // An unchanged text comes back as the same string.
        assertEquals("nothing", engine.replace("nothing"))
    }

    @Test
    fun invalidRegexIsSkippedAndRecorded() {
        val engine = ReplacementEngine(listOf(rule(7, "([", "x", regex = true), rule(8, "a", "b")))
        assertEquals("b", engine.replace("a"))
        // Rule 7's pattern "([" does not compile, so only rule 8 is kept and the single error
        // names rule 7.
        assertEquals(listOf(8L), engine.rules.map { it.id })
        assertTrue(engine.errors.single().startsWith("规则 7"))
    }

    @Test
    fun expandsDateAndRandomOnEveryCall() {
        val date = Date(1_700_000_000_000L)
        var counter = 0
        // The two lambdas supply the date and the random value, and the counter makes the random
        // value 1 on the first call and 2 on the second.
        val engine = ReplacementEngine(listOf(rule(1, "today", "{date} #{random}")), { date }, { ++counter })
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
        assertEquals("$day #1", engine.replace("today"))
        // Dynamic templates are never served from the cache.
        assertEquals("$day #2", engine.replace("today"))
    }

    @Test
    fun earlierRulesWinOverlapsAndTouchingHitsBothApply() {
        val engine = ReplacementEngine(listOf(rule(1, "abc", "X"), rule(2, "bcd", "Y"), rule(3, "d", "Z")))
        // Rule 1 takes "abc" at 0..3 and blocks the overlapping "bcd", while "d" starts exactly
        // where rule 1 ends, so it also applies and gives "XZ".
        assertEquals("XZ", engine.replace("abcd"))
        val reversed = ReplacementEngine(listOf(rule(2, "bcd", "Y"), rule(1, "abc", "X")))
        assertEquals("aY", reversed.replace("abcd"))
        val matches = engine.matches("abcd abcd")
        // Each "abcd" gives hits at 0 and 3, and the second copy starts at 5, which adds 5 and 8.
        assertEquals(listOf(0, 3, 5, 8), matches.map { it.start })
    }

    @Test
    fun normalisedRetryMapsZeroWidthAndFullWidthHitsBack() {
        val engine = ReplacementEngine(listOf(rule(1, "VIP", "会员")))
        assertEquals("开通会员!", engine.replace("开通V\u200BIP!"))
        assertEquals("开通会员", engine.replace("开通ＶＩＰ"))
        // The retry runs only when the raw text has no hit at all.
        assertEquals("会员 ＶＩＰ", engine.replace("VIP ＶＩＰ"))
    }
}
