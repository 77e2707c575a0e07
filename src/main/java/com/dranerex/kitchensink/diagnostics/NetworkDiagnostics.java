/*
 * One-method static facade that forwards the Wi-Fi check to AndroidVersion and adds no logic of
 * its own.
 */
package com.dranerex.kitchensink.diagnostics;

import android.content.Context;

import com.vallanor.util.AndroidVersion;

/**
 * Network checks; the one implementation is AndroidVersion's.
 */
public class NetworkDiagnostics {

    public static boolean isWifiConnected(Context context) {
        return AndroidVersion.isWifiConnected(context);
    }
}
