/*
 * Static accessors for one private SharedPreferences file, looked up through the application
 * context on each call. Writes use apply, so they are saved to disk asynchronously, while later
 * reads in the same process already see the new value.
 */
package com.zalsaro.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsaro.HSApplication;

/**
 * The app's settings, in the SharedPreferences file "app_prefs".
 */
public class PrefHelper {

    private static final String PREF_NAME = "app_prefs";

    private static SharedPreferences getPrefs() {
        // The application context keeps this usable from code with no activity at hand, and
        // MODE_PRIVATE limits the file to this app.
        return HSApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    /**
     * "" when the key is missing.
     */
    public static String getString(String key) {
        // With "" as the fallback, callers can test for an empty string instead of checking for
        // null.
        String value = getPrefs().getString(key, "");
        return value == null ? "" : value;
    }

    public static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return getPrefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public static void remove(String key) {
        getPrefs().edit().remove(key).apply();
    }
}
