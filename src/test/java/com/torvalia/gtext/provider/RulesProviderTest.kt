/*
 * Checks that RulesProvider serves exactly the string PreferencesHelper stored under
 * KEY_APP_RULES. It checks the empty case first, then the state after two apps are added. The same
 * helper then reads the rules back by package and in the order they were added.
 */
package com.torvalia.gtext.provider

import android.net.Uri
import com.torvalia.gtext.data.AppRule
import com.torvalia.gtext.data.PreferencesHelper
import com.torvalia.gtext.data.Rule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class RulesProviderTest {

    @Test
    fun providerServesTheRulesThatPreferencesHelperSaved() {
        val context = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(RulesProvider::class.java, RulesProvider.AUTHORITY)
        // Reads the "data" column of the cursor's first row; use closes the cursor after every
        // query.
        fun served() = context.contentResolver.query(Uri.parse("content://com.torvalia.gtext.rules/rules"), null, null, null, null)!!
            .use { it.moveToFirst(); it.getString(it.getColumnIndexOrThrow("data")) }
        // Before anything is saved, the provider serves an empty JSON array.
        assertEquals("[]", served())

        val helper = PreferencesHelper(context)
        helper.addAppRule(AppRule("com.a", "A", mutableListOf(Rule(5, "x", "y"))))
        helper.addAppRule(AppRule("com.b", "B", mutableListOf(Rule(6, "p", "q"))))
        val saved = context.getSharedPreferences(PreferencesHelper.PREFS_NAME, 0).getString(PreferencesHelper.KEY_APP_RULES, null)
        // The comparison is against the raw stored string, so the provider must return it without
        // re-serializing.
        assertEquals(saved, served())
        assertEquals(mapOf("x" to "y"), helper.getRulesForPackage("com.a"))
        assertEquals(listOf("com.a", "com.b"), helper.allAppRules.map { it.packageName })
    }
}
