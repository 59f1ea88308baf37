/*
 * Matches a search query against text in three ways, in order: plain substring, then full pinyin,
 * then pinyin initials. It stops at the first hit.
 */
package com.torvalia.gtext.ui;

import java.util.Locale;

import com.github.promeg.pinyinhelper.Pinyin;

import kotlin.text.StringsKt;

/// 拼音/首字母搜索入口：大小写不敏感的包含匹配 + 全拼 + 首字母缩写。
public final class PinyinSearchHelper {
    public static final PinyinSearchHelper INSTANCE = new PinyinSearchHelper();

    private PinyinSearchHelper() {
    }

    /// 返回 [text] 是否匹配 [query]（支持中文全拼/首字母匹配）。
    public boolean matches(String text, String query) {
        // An empty query matches any text.
        if (query.isEmpty()) return true;
        String lower = query.toLowerCase(Locale.ROOT);
        // 传统包含匹配（处理原生中文/英文）
        if (StringsKt.contains(text, query, true)) return true;
        // 拼音全拼匹配
        String textPinyin = toFullPinyin(text);
        if (StringsKt.contains(textPinyin, lower, true)) return true;
        // 首字母缩写匹配（如 "wx" -> "微信"）
        String textAbbrev = toInitials(text);
        // Both sides are lowercase at this point, so a case-sensitive check is enough; for
        // example, text 中文 gives initials "zw", which matches the query "ZW" once lowered.
        return StringsKt.contains(textAbbrev, lower, false);
    }

    public String toFullPinyin(String text) {
        StringBuilder result = new StringBuilder();
        // Chinese characters become their pinyin, other letters and digits are kept lowercased,
        // and spaces and punctuation are dropped, so matching ignores separators in the text.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Pinyin.isChinese(c)) {
                result.append(Pinyin.toPinyin(c));
            } else if (Character.isLetterOrDigit(c)) {
                result.append(Character.toLowerCase(c));
            }
        }
        return result.toString();
    }

    public String toInitials(String text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Pinyin.isChinese(c)) {
                String pinyin = Pinyin.toPinyin(c);
                // Lowercasing the first pinyin letter lines the initials up with the lowered
                // query.
                if (!pinyin.isEmpty()) result.append(Character.toLowerCase(pinyin.charAt(0)));
            } else if (Character.isLetterOrDigit(c)) {
                result.append(Character.toLowerCase(c));
            }
        }
        return result.toString();
    }
}
