/*
 * Reads and writes single values in one private SharedPreferences file whose name comes from the
 * app's package name. Every call looks the file up again through getPrefs. Writes go through an
 * editor committed with apply, which updates the in-memory values at once and saves them to disk
 * in the background.
 */
package com.vallanor.android.billing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Basic prefs helper
 */
public class Prefs {


    /**
     * For example, the package com.example.app gives the file name com.example.app.prefs.
     */
    public static String getPrefsName(Context context) {
        return context.getPackageName() + ".prefs";
    }

    private static SharedPreferences getPrefs(Context context) {
        String prefsName = getPrefsName(context);
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void remove(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * A missing key reads as 0, which callers cannot tell apart from a stored 0.
     */
    public static long getLong(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong(key, 0L);
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * A missing key reads as false, the same as a stored false.
     */
    public static boolean getBoolean(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(key, false);
    }

}
