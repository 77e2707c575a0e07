package com.amazon.device.ads;

import android.util.Log;

/**
 * Stand-in for the Amazon Mobile Ads SDK (not served by any registry): process-wide app key and logging switch.
 */
public class AdRegistration {
    private static String appKey;
    private static boolean loggingEnabled;

    public static void setAppKey(String key) {
        appKey = key;
        if (loggingEnabled) {
            Log.d("AmazonAds", "app key set: " + key);
        }
    }

    public static void enableLogging(boolean enable) {
        loggingEnabled = enable;
    }
}
