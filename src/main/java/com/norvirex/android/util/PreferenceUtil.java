/*
 * Wraps one private SharedPreferences file. getInstance makes a new wrapper on every call, but the
 * platform shares one preferences object per file name, so wrappers with the same name see the
 * same values. Writes use apply, which updates memory at once and saves to disk in the background.
 */
package com.norvirex.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/** A named SharedPreferences file. */
public class PreferenceUtil {
    private final SharedPreferences preferences;

    private PreferenceUtil(Context context, String prefName) {
        preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static PreferenceUtil getInstance(Context context, String prefName) {
        return new PreferenceUtil(context, prefName);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /** The stored text, or "" when there is none. */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void clearAll() {
        preferences.edit().clear().apply();
    }
}
