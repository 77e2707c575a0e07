/*
 * Static pass-through: both checks hand the context unchanged to AndroidVersion and return its
 * answer, so all behaviour comes from AndroidVersion.
 */
package com.dranerex.kitchensink.diagnostics;

import android.content.Context;

import com.vallanor.util.AndroidVersion;

/**
 * Network checks; the one implementation is AndroidVersion's.
 */
public class NetworkUtils {

    public static boolean isWifiConnected(Context context) {
        return AndroidVersion.isWifiConnected(context);
    }

    public static boolean isNetworkUp(Context context) {
        return AndroidVersion.isNetworkUp(context);
    }
}
