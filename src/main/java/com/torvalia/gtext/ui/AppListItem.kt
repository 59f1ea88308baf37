/*
 * Models the three row kinds of an app list: a global row with a count, a letter header, and an
 * entry wrapping one AppRule.
 */
package com.torvalia.gtext.ui

import com.torvalia.gtext.data.AppRule

sealed class AppListItem {
    data class Global(val count: Int) : AppListItem()
    data class Header(val letter: String) : AppListItem()
    data class Entry(val app: AppRule) : AppListItem()
}
