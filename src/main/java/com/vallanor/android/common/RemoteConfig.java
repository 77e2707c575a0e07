/*
 * Downloads a JSON configuration document over HTTP, copies a fixed set of its keys into the
 * "AppConfig" shared preferences, and serves those values back through static getters with caller
 * or resource defaults. fetchRemoteConfig does blocking network I/O on the calling thread and has
 * to run before the getters can return server values; until then each getter falls back to its
 * default. Queue size, load delay and the expired flag are stored as typed values, while the
 * stream URL and five news feed URL/option pairs are stored as strings. A failure while fetching
 * or parsing is logged and leaves the previously stored values as they were.
 */
package com.vallanor.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.dc.AppResources;
import com.vallanor.util.StringUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class RemoteConfig {


    public static void fetchRemoteConfig(final Context context) {

        // Declared outside the try so the finally block can release it.
        HttpURLConnection connection = null;

        try {

            URL url = new URL("https://www.app-config.example/ajconfig.json");
            connection = (HttpURLConnection) url.openConnection();

            // Connection attempts give up after 15000 ms, that is 15 seconds; the resulting
            // timeout exception lands in the catch below.
            connection.setConnectTimeout(15000);

            // Opening the input stream sends the request; an HTTP error status throws here instead
            // of returning a body.
            InputStream in = connection.getInputStream();
            String json = StringUtils.readStream(in);
            // A body that is not a JSON object throws here, so nothing is written to preferences.
            JSONObject config = new JSONObject(json);

            final SharedPreferences prefs = context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();

            DebugLog.debug(context.getString(AppResources.StringRes.config_log_tag),
                    "loaded server queue size: " + config.optInt("AMAZON_QUEUE_SIZE"));
            DebugLog.debug(context.getString(AppResources.StringRes.config_log_tag),
                    "loaded server delay time: " + config.optInt("AMAZON_LOAD_DELAY"));
            DebugLog.debug(context.getString(AppResources.StringRes.config_log_tag),
                    "amazon use expired: " + config.optBoolean("AMAZON_USE_EXPIRED"));
            DebugLog.debug(context.getString(AppResources.StringRes.config_log_tag),
                    "stream URL: " + config.optString("STREAM_URL"));

            // optInt and optBoolean yield 0 and false for missing keys, so a response without a
            // key stores 0 or false, which the getters then return in place of their defaultVal.
            editor.putInt("AMAZON_QUEUE_SIZE", config.optInt("AMAZON_QUEUE_SIZE"));
            editor.putInt("AMAZON_LOAD_DELAY", config.optInt("AMAZON_LOAD_DELAY"));
            editor.putBoolean("AMAZON_USE_EXPIRED", config.optBoolean("AMAZON_USE_EXPIRED"));
            // optString yields an empty string for a missing key; getConfigString later maps that
            // empty value back to the resource default.
            editor.putString("STREAM_URL", config.optString("STREAM_URL"));

            DebugLog.debug("DroidCatcher",
                    "loaded newsfeed1 url: " + config.optString("NEWSFEED1_URL"));
            DebugLog.debug("DroidCatcher",
                    "loaded newsfeed2 url: " + config.optString("NEWSFEED2_URL"));
            DebugLog.debug("DroidCatcher",
                    "loaded newsfeed3 url: " + config.optString("NEWSFEED3_URL"));
            DebugLog.debug("DroidCatcher",
                    "loaded newsfeed4 url: " + config.optString("NEWSFEED4_URL"));
            DebugLog.debug("DroidCatcher",
                    "loaded newsfeed5 url: " + config.optString("NEWSFEED5_URL"));

            editor.putString("NEWSFEED1_URL", config.optString("NEWSFEED1_URL"));
            editor.putString("NEWSFEED2_URL", config.optString("NEWSFEED2_URL"));
            editor.putString("NEWSFEED3_URL", config.optString("NEWSFEED3_URL"));
            editor.putString("NEWSFEED4_URL", config.optString("NEWSFEED4_URL"));
            editor.putString("NEWSFEED5_URL", config.optString("NEWSFEED5_URL"));

            DebugLog.debug("DroidCatcher",
                    "loaded newsfeed1 opts: " + config.optString("NEWSFEED1_OPTS"));
            DebugLog.debug("DroidCatcher",
                    "loaded newsfeed2 opts: " + config.optString("NEWSFEED2_OPTS"));
            DebugLog.debug("DroidCatcher",
                    "loaded newsfeed3 opts: " + config.optString("NEWSFEED3_OPTS"));
            DebugLog.debug("DroidCatcher",
                    "loaded newsfeed4 opts: " + config.optString("NEWSFEED4_OPTS"));
            DebugLog.debug("DroidCatcher",
                    "loaded newsfeed5 opts: " + config.optString("NEWSFEED5_OPTS"));

            editor.putString("NEWSFEED1_OPTS", config.optString("NEWSFEED1_OPTS"));
            editor.putString("NEWSFEED2_OPTS", config.optString("NEWSFEED2_OPTS"));
            editor.putString("NEWSFEED3_OPTS", config.optString("NEWSFEED3_OPTS"));
            editor.putString("NEWSFEED4_OPTS", config.optString("NEWSFEED4_OPTS"));
            editor.putString("NEWSFEED5_OPTS", config.optString("NEWSFEED5_OPTS"));

            // apply writes all queued values as one batch, updating the in-memory preferences at
            // once and saving to disk asynchronously.
            editor.apply();

        } catch (Exception e) {
            // Network, parsing and other exceptions are only logged and are not passed on to the
            // caller.
            DebugLog.error(
                    context.getString(AppResources.StringRes.config_log_tag),
                    "Error reading remote config",
                    e
            );
        } finally {
            connection.disconnect();
        }

    }


    /**
     * Returns the stored queue size, or defaultVal if no fetch has saved one.
     */
    public static int getQueueSize(final Context context, int defaultVal) {
        final SharedPreferences prefs = context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
        return prefs.getInt("AMAZON_QUEUE_SIZE", defaultVal);
    }

    public static int getLoadDelay(final Context context, int defaultVal) {
        final SharedPreferences prefs = context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
        return prefs.getInt("AMAZON_LOAD_DELAY", defaultVal);
    }

    /**
     * Reads the stored boolean flag, falling back to defaultVal only when the key is absent.
     */
    public static boolean getAmazonUseExpired(final Context context, boolean defaultVal) {
        final SharedPreferences prefs = context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
        return prefs.getBoolean("AMAZON_USE_EXPIRED", defaultVal);
    }

    /**
     * Like the news feed getters below, falls back to a string resource when the stored value is
     * missing or empty.
     */
    public static String getStreamUrl(final Context context) {
        return getConfigString(context, "STREAM_URL", context.getString(AppResources.StringRes.config_shoutcast_url));
    }
    public static String getNewsfeed1Url(final Context context) {
        return getConfigString(context, "NEWSFEED1_URL", context.getString(AppResources.StringRes.news_feed_1_url));
    }
    public static String getNewsfeed1Opts(final Context context) {
        return getConfigString(context, "NEWSFEED1_OPTS", context.getString(AppResources.StringRes.news_feed_1_opts));
    }
    public static String getNewsfeed2Url(final Context context) {
        return getConfigString(context, "NEWSFEED2_URL", context.getString(AppResources.StringRes.news_feed_2_url));
    }

    public static String getNewsfeed2Opts(final Context context) {
        return getConfigString(context, "NEWSFEED2_OPTS", context.getString(AppResources.StringRes.news_feed_2_opts));
    }

    public static String getNewsfeed3Url(final Context context) {
        return getConfigString(context, "NEWSFEED3_URL", context.getString(AppResources.StringRes.news_feed_3_url));
    }
    public static String getNewsfeed3Opts(final Context context) {
        return getConfigString(context, "NEWSFEED3_OPTS", context.getString(AppResources.StringRes.news_feed_3_opts));
    }
    public static String getNewsfeed4Url(final Context context) {
        return getConfigString(context, "NEWSFEED4_URL", context.getString(AppResources.StringRes.news_feed_4_url));
    }

    public static String getNewsfeed4Opts(final Context context) {
        return getConfigString(context, "NEWSFEED4_OPTS", context.getString(AppResources.StringRes.news_feed_4_opts));
    }

    public static String getNewsfeed5Url(final Context context) {
        return getConfigString(context, "NEWSFEED5_URL", context.getString(AppResources.StringRes.news_feed_5_url));
    }

    public static String getNewsfeed5Opts(final Context context) {
        return getConfigString(context, "NEWSFEED5_OPTS", context.getString(AppResources.StringRes.news_feed_5_opts));
    }


    /**
     * Returns defaultVal both when the key was never stored and when the stored value is empty;
     * for example, a response lacking NEWSFEED3_URL stores "", and this method then returns the
     * resource value passed in.
     */
    private static String getConfigString(final Context context, String key, String defaultVal) {
        final SharedPreferences prefs = context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
        String val = prefs.getString(key, defaultVal);
        if(TextUtils.isEmpty(val)){
            val = defaultVal;
        }
        return val;
    }
}
