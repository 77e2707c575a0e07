/*
 * Stateless static queries about the running device and app, plus diagnostic text and a share
 * intent. getSystemInfo combines the other queries into one multi-line report.
 */
package com.vallanor.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

/**
 * Static helpers about the device: version, storage, screen and network.
 */
public final class AndroidVersion {

    private AndroidVersion() {
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * True when external storage is mounted; a read-only mount is enough unless writable is true.
     */
    public static boolean hasExternalStorage(boolean writable) {
        // Example: with writable false, a read-only mount returns true; with writable true, only a
        // fully mounted state does.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                || (!writable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as not connected, with
        // no exception. The call needs the network-state permission.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkUp(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup gives the literal "unknown" instead of an exception.
            return "unknown";
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel: 3 dp at density 1.5 is 4.5, which gives 5; 10 dp gives 15.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int toPixels(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static boolean isOldAndroid(Context context) {
        // HONEYCOMB is API 11, so this is true on API 10 and below.
        return getSdkVersion() < Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isTablet(Context context) {
        // Keeps only the size bits of screenLayout. The size constants rise with screen size, so
        // large and extra-large screens both count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getBuildInfo() {
        // Three newline-terminated lines, in the same layout as getSystemInfo's report.
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")\n"
                + "Build: " + Build.DISPLAY + "\n";
    }

    public static String getSystemInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Runtime rt = Runtime.getRuntime();
        // Used memory is total heap minus free heap, in KB: 8388608 total and 3145728 free give
        // 5120k. Any connected network other than wifi is reported as mobile.
        return "Screen: " + dm.widthPixels + "x" + dm.heightPixels + " @" + dm.densityDpi + "dpi"
                + (isTablet(context) ? " (tablet)" : "") + "\n"
                + "Memory: " + (rt.totalMemory() - rt.freeMemory()) / 1024 + "k used of "
                + rt.maxMemory() / 1024 + "k\n"
                + "Storage: " + Environment.getExternalStorageState() + "\n"
                + "Network: " + (isNetworkUp(context) ? (isWifiConnected(context) ? "wifi" : "mobile") : "down") + "\n";
    }

    public static Intent createShareIntent(String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Plain text with a subject and a body; the caller decides how to start it.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }
}
