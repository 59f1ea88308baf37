/*
 * Access-ordered LinkedHashMap: removeEldestEntry drops the least recently used snapshot when a
 * ninth is inserted.
 */
package com.torvalia.gtext.hook

import com.torvalia.gtext.data.ConfigSnapshot

// 按访问顺序只保留最近的 8 份配置快照。
class DecodeCache : LinkedHashMap<String, ConfigSnapshot>(8, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ConfigSnapshot>): Boolean = size > 8
}
