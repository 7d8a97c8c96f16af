/*
 * Reads and writes boolean flags in one private SharedPreferences file, looked up from the given
 * context on every call. Writes use apply, so the in-memory value changes at once while the disk
 * write happens in the background.
 */
package com.fenvitix.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean settings the SDK keeps across runs, in its own SharedPreferences file.
 */
public class PreferencesUtils {
    private static final String PREFS_NAME = "intl_preferences";

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
