/*
 * Opens the rule editor for a package that has no stored rules yet and follows its save path to
 * the store. A blank original text is refused with a toast and the screen stays open. A padded
 * original is saved with a toast and the screen finishes. A repository rebuilt from scratch must
 * then hold exactly that app with one trimmed rule.
 */
package com.torvalia.gtext.ui

import android.content.Intent
import android.widget.EditText
import com.torvalia.gtext.R
import com.torvalia.gtext.data.RulesRepository
import io.github.libxposed.service.XposedServiceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class RuleEditActivityTest {

    @Test
    fun savesALegacyRuleThatAFreshRepositoryMigrates() {
        val context = RuntimeEnvironment.getApplication()
        val intent = Intent(context, RuleEditActivity::class.java)
            .putExtra("packageName", "com.example.app")
            .putExtra("appName", "示例")
        val activity = Robolectric.buildActivity(RuleEditActivity::class.java, intent).setup().get()
        // The intent carries only the package and app name, and the action bar shows the add-rule
        // title.
        assertEquals(context.getString(R.string.add_rule), activity.supportActionBar!!.title)

        activity.requireViewById<EditText>(R.id.replacementTextEditText).setText("你好")
        // Three spaces count as empty, so this save is refused.
        activity.requireViewById<EditText>(R.id.originalTextEditText).setText("   ")
        activity.requireViewById<android.view.View>(R.id.saveButton).performClick()
        assertEquals(context.getString(R.string.please_enter_original_text), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        activity.requireViewById<EditText>(R.id.originalTextEditText).setText(" Hello ")
        activity.requireViewById<android.view.View>(R.id.saveButton).performClick()
        assertEquals(context.getString(R.string.rule_saved), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)

        XposedServiceHelper.detach()
        // Clearing the private static instance field makes the next RulesRepository.get build a
        // new repository, so the checks below read what was stored, not the activity's in-memory
        // copy.
        RulesRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val repository = RulesRepository.get(context)
        val app = repository.appRules.single()
        assertEquals("com.example.app" to "示例", app.packageName to app.appName)
        // The original was typed as " Hello " and comes back as "Hello"; the replacement is kept
        // as typed.
        assertEquals("Hello" to "你好", app.rules.single().let { it.originalText to it.replacementText })
    }
}
