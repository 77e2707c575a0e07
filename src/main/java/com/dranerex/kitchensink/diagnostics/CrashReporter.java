/*
 * Registers HockeyApp crash reporting by passing the context and app id to its crash manager.
 */
package com.dranerex.kitchensink.diagnostics;

import android.content.Context;

import net.hockeyapp.android.CrashManager;

public class CrashReporter {
    public static void register(Context context, String appId) {
        CrashManager.register(context, appId);
    }
}
