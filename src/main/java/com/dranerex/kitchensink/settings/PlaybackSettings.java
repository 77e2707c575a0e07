/*
 * Reads one boolean flag from the private preferences file named after the package plus ".prefs";
 * nothing here writes it.
 */
package com.dranerex.kitchensink.settings;

import android.content.Context;

/**
 * Playback settings kept in the app's preferences file.
 */
public class PlaybackSettings {
    /**
     * Any writer must use this key and the same preferences file for isProxyModeForced to see the
     * flag.
     */
    public static final String PROXY_MODE_FORCED = "proxy_mode_forced";

    /**
     * True when live streams must go through the local proxy whatever the device; false unless set.
     */
    public static boolean isProxyModeForced(Context context) {
        return context.getSharedPreferences(context.getPackageName() + ".prefs", Context.MODE_PRIVATE)
                .getBoolean(PROXY_MODE_FORCED, false);
    }
}
