/*
 * Derives names from the package name: the shared preferences file is <package>.prefs, and a tag
 * becomes <package>.<tag>.
 */
package com.vallanor.android.dc.util;

import android.content.Context;

public class PreferencesUtil {
	public static String getSharedPreferencesName(Context context) {
		return new StringBuilder(context.getPackageName()).append(".prefs").toString();
	}
	
	public static String getPreferenceTag(Context context, String tag) {
		return new StringBuilder(context.getPackageName())
			.append(".")
			.append(tag).toString();
	}
}
