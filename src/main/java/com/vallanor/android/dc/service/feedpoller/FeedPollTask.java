/*
 * Polls one podcast feed in the background and reacts to its newest item by posting a
 * notification, starting a download, and refreshing stored summaries. run() holds a Wi-Fi lock for
 * the whole pass and fetches and parses the feed. It then takes the first item after sorting and
 * checks it against FeedItemStore by guid, gating each step on a shared preference. The lock and
 * the HTTP connection are released in the finally block on every exit path, including the early
 * returns.
 */
package com.vallanor.android.dc.service.feedpoller;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.dc.AppResources;
import com.vallanor.android.dc.MainActivity;
import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.dc.adapter.FeedItemFactory;
import com.vallanor.android.dc.util.AndroidLogger;
import com.vallanor.android.dc.util.Prefs;
import com.vallanor.android.dc.util.StoragePaths;
import com.vallanor.android.feed.FeedItemStore;
import com.vallanor.android.http.download.DownloadJob;
import com.vallanor.android.http.download.DownloadService;
import com.vallanor.syndication.Feed;
import com.vallanor.syndication.FeedItem;
import com.vallanor.syndication.parser.FeedParser;
import com.vallanor.util.AndroidVersion;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class FeedPollTask implements Runnable {

    /**
     * Created and acquired at the start of run() and released in its finally block, so it is only
     * held while a poll is in progress.
     */
    private WifiManager.WifiLock wifiLock;

    private final Context context;
    private final String feedUrl;
    private final String feedTag;

    // polls the given feed... if there's a new episode, we will notify
    public FeedPollTask(Context context, String feedTag, String feedUrl) {
        this.context = context;
        this.feedUrl = feedUrl;
        this.feedTag = feedTag;
    }

    @Override
    public void run() {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiLock = wm.createWifiLock("TSPMOBILEPOLLINGSERVICE");
        // With reference counting off, one release() frees the lock however many times acquire()
        // ran, so the single release in finally is enough.
        wifiLock.setReferenceCounted(false);
        if (! wifiLock.isHeld()) {
            wifiLock.acquire();
        }

        // The resource flag is checked first, so it wins over the package-name check; if neither
        // matches, the factory keeps its default item type.
        FeedItemFactory factory = new FeedItemFactory();
        if (context.getResources().getBoolean(AppResources.Bool.config_add_date_to_name)) {
            factory.setItemType(FeedItemFactory.FeedItemType.MUNGE_TITLE_WITH_DATE);
        } else if (context.getPackageName().equals("com.vallanor.android.alexjones")) {
            factory.setItemType(FeedItemFactory.FeedItemType.ALEX_JONES_HACK);
        }

        FeedParser<DroidCatcherFeedItem> parser = new FeedParser<DroidCatcherFeedItem>(factory, new AndroidLogger());
        DebugLog.debug(context.getString(AppResources.StringRes.config_log_tag), "poll request running for: " + this.feedUrl);
        SharedPreferences prefs = context.getSharedPreferences(Prefs.getPrefsName(context), Context.MODE_PRIVATE);
        HttpURLConnection conn = null;
        try {
            URL url = new URL(feedUrl);
            conn = (HttpURLConnection)(url.openConnection());
            // This bounds only the connection phase, at 15000 ms; the read that follows on
            // getInputStream() uses the connection's default.
            conn.setConnectTimeout(15000);
            parser.parse(conn.getInputStream());

            final Feed<DroidCatcherFeedItem> feed = parser.getFeed();
            feed.sortItems();
            // Index 0 is treated as the newest episode, which relies on the sortItems() call just
            // above.
            final DroidCatcherFeedItem latest = feed.getItem(0);
            DebugLog.debug(context.getString(AppResources.StringRes.config_log_tag), "most recent item: " + latest.getTitle());

            if (latest.getEnclosure() == null) {
                DebugLog.debug(context.getString(AppResources.StringRes.config_log_tag), "item has no media url!");
                // Returning here skips the notification, the download and the summary refresh, but
                // finally still disconnects and releases the lock.
                return;
            }

            if (prefs.getBoolean("notify_new_episode", false)) {
                DebugLog.debug(context.getString(AppResources.StringRes.config_log_tag), "users wants new episode notifications");
                DroidCatcherFeedItem dbCopy = FeedItemStore.findItemByGuid(context, latest.getGuid());
                // A guid missing from the store is the only test for "new"; saving it below means
                // the next poll finds it and stays quiet.
                if (dbCopy == null) {
                    DebugLog.debug(context.getString(AppResources.StringRes.config_log_tag), "item is not in the database, notify the user");
                    NotificationManagerCompat nm = NotificationManagerCompat.from(context);
                    nm.notify(AppResources.Id.notification_new_episode, buildNewEpisodeNotification(latest));
                    // Sent through the in-process LocalBroadcastManager, so only receivers
                    // registered in this app see it.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("new_episode_available"));
                    FeedItemStore.saveItem(context, feedTag, context.getString(AppResources.StringRes.config_log_tag), latest);
                } else {
                    DebugLog.debug(context.getString(AppResources.StringRes.config_log_tag), "item is not new, so do not bother with a notification");
                }
            }

            // if they only want to download items over wifi, do we have wifi?
            boolean proceedWithDownload = ! prefs.getBoolean("download_wifi_only", false);
            // When Wi-Fi-only is off, the download proceeds at once. When it is on, the download
            // proceeds only if Wi-Fi is connected right now.
            if (! proceedWithDownload) {
                proceedWithDownload = proceedWithDownload || AndroidVersion.isWifiConnected(context);
            }

            if (! proceedWithDownload) {
                // This early return also skips the summary refresh loop at the end of the method.
                return;
            }

            // does the user want us to automatically download episodes
            if (prefs.getBoolean("auto_download", false)) {
                // The item is looked up again because the notification branch may have just saved
                // it.
                DroidCatcherFeedItem dbCopy = FeedItemStore.findItemByGuid(context, latest.getGuid());
                // An archived copy stops the download. Because this returns, it also skips the
                // summary refresh.
                if ((dbCopy != null) && dbCopy.isArchived()) {
                    return;
                }
                if (latest.getEnclosure() != null) {
                    File destPath = new File(StoragePaths.episodeFilePath(context, latest));
                    // An existing episode file is the guard against downloading twice. The item is
                    // saved before the download starts so the store knows about it.
                    if (! destPath.exists()) {
                        FeedItemStore.saveItem(context, feedTag, context.getString(AppResources.StringRes.config_log_tag), latest);
                        downloadEpisode(latest);
                    }
                }
            }

            // Only the newest ten items are refreshed: a feed of 25 items gives 10, a feed of 4
            // gives 4.
            int maxItems = 10;
            if (feed.getItems().size() <= maxItems) {
                maxItems = feed.getItems().size();
            }

            // refresh the stored summaries of the newest items
            for (int itemInx = 0; itemInx < maxItems; itemInx++) {
                DroidCatcherFeedItem newCopy = feed.getItem(itemInx);
                DroidCatcherFeedItem dbCopy = FeedItemStore.findItemByGuid(context, newCopy.getGuid());
                // Only items already stored are touched, and only when the feed has a non-empty
                // summary. An update happens if that summary differs from either the stored
                // summary or the stored description.
                if (dbCopy != null && ! TextUtils.isEmpty(newCopy.getItunesSummary())) {
                    if (! newCopy.getItunesSummary().equals(dbCopy.getItunesSummary()) || (! newCopy.getItunesSummary().equals(dbCopy.getDescription()))) {
                        DebugLog.debug(context.getString(AppResources.StringRes.config_log_tag), "updating summary for: " + newCopy.getTitle());
                        FeedItemStore.updateDescription(context, context.getString(AppResources.StringRes.config_log_tag), newCopy);
                    }
                }
            }

        } catch (Exception e) {
            // Any failure in fetching, parsing or storing is logged and swallowed, so run() never
            // throws to its executor.
            DebugLog.error(getClass().getName(), "Failed to process the feed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }

            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
    }

    /**
     * Sends a DownloadJob to DownloadService with the "start_downloads" action, together with this
     * package and MainActivity's class name. The job carries the enclosure URL, title, episodes
     * directory, file name and guid.
     */
    private void downloadEpisode(FeedItem episode) {
        final DownloadJob episodeDownload = new DownloadJob(episode.getEnclosure(),
                episode.getTitle(),
                StoragePaths.getEpisodesDirectory(context),
                StoragePaths.episodeFileName(episode),
                300,
                episode.getGuid());
        Intent downloadIntent = new Intent(context,
                DownloadService.class);
        downloadIntent.setAction("start_downloads");
        downloadIntent.putExtra("extra_session_activity_package",
                context.getPackageName());
        downloadIntent.putExtra("extra_session_activity",
                MainActivity.class.getCanonicalName());
        downloadIntent.putExtra("com.vallanor.http.downloadservice.DOWNLOAD_JOB", (Parcelable) episodeDownload);
        context.startService(downloadIntent);
    }

    /**
     * Builds a notification with a custom layout that shows the episode title; tapping it opens
     * MainActivity, and the notification then clears itself.
     */
    private Notification buildNewEpisodeNotification(FeedItem item) {
        final Intent intent = new Intent(context, MainActivity.class);
        // Intent equality compares data URIs, so a data URI stamped with elapsedRealtime makes
        // each intent distinct from earlier ones.
        intent.setData(Uri.parse("custom://" + SystemClock.elapsedRealtime()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), AppResources.Layout.notifcation_new_episode);
        contentView.setTextViewText(AppResources.Id.text2, item.getTitle());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(AppResources.Drawable.app_icon)
                .setContent(contentView)
                .setTicker(item.getTitle())
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setContentText(context.getString(AppResources.StringRes.listen_now))
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK));

        return (builder.build());
    }
}
