/*
 * Forwards each SharedPreferences change notification, with the preferences object and the changed
 * key, to GTextModule.onConfigChangedListener for the module it holds.
 */
package com.torvalia.gtext.hook;

import android.content.SharedPreferences;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    public GTextModule module;

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        GTextModule.onConfigChangedListener(module, prefs, key);
    }
}
