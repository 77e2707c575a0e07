/*
 * Reads and writes int and boolean values in the app's private SharedPreferences file, named after
 * the package plus ".prefs". FeedItemAdapter reads hide_summary from the same file. Missing keys
 * read as 0 or false.
 */
package com.vallanor.android.dc.util;

import android.content.Context;
import android.content.SharedPreferences;

@Deprecated
public class Prefs {

	public static String getPrefsName(Context context) {
		return context.getPackageName() + ".prefs";
	}

	public static int getInt(Context context, String prefId) {
		SharedPreferences settings = context.getSharedPreferences(
				getPrefsName(context), Context.MODE_PRIVATE);
		return settings.getInt(prefId, 0);
	}

	public static void putInt(Context context, String prefId, int i) {
		SharedPreferences settings = context.getSharedPreferences(
				getPrefsName(context), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(prefId, i);
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// read that follows immediately already sees the new value.
		editor.apply();

	}

	public static void putBoolean(Context context, String prefId,
			boolean setting) {
		SharedPreferences settings = context.getSharedPreferences(
				getPrefsName(context), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(prefId, setting);
		editor.apply();

	}

	public static boolean getBoolean(Context context, String prefId) {
		SharedPreferences settings = context.getSharedPreferences(
				getPrefsName(context), Context.MODE_PRIVATE);
		return settings.getBoolean(prefId, false);
	}

}
