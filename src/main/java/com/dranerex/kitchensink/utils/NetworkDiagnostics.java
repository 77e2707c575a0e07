/*
 * Static facade that forwards both calls unchanged to AndroidVersion; a class of the same name
 * exists in the diagnostics package, so the import decides which one a caller gets.
 */
package com.dranerex.kitchensink.utils;

import android.content.Context;

import com.vallanor.util.AndroidVersion;

/**
 * Network checks and the app version; the one implementation is AndroidVersion's.
 */
public class NetworkDiagnostics {

    public static boolean isWifiConnected(Context context) {
        return AndroidVersion.isWifiConnected(context);
    }

    public static String getAppVersion(Context context) {
        return AndroidVersion.getAppVersion(context);
    }
}
