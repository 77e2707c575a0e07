/*
 * Polls all configured feeds one after another on a single worker thread per start command, then
 * stops itself with that command's id.
 */
package com.vallanor.android.dc.service.feedpoller;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.vallanor.android.dc.AppResources;

/**
 * Started by PollRequestReceiver: polls every configured podcast feed with FeedPollTask on a
 * background thread, then stops itself.
 */
public class FeedPollingService extends Service {
    /**
     * Each row pairs a key resource with a URL resource, feed[0] and feed[1]. A row whose URL
     * string is empty is skipped, so unused slots can stay blank.
     */
    private static final int[][] FEEDS = {
            {AppResources.StringRes.config_podcast_feed_1_key, AppResources.StringRes.config_podcast_feed_1_url},
            {AppResources.StringRes.config_podcast_feed_2_key, AppResources.StringRes.config_podcast_feed_2_url},
            {AppResources.StringRes.config_podcast_feed_3_key, AppResources.StringRes.config_podcast_feed_3_url},
            {AppResources.StringRes.config_podcast_feed_4_key, AppResources.StringRes.config_podcast_feed_4_url},
            {AppResources.StringRes.config_podcast_feed_5_key, AppResources.StringRes.config_podcast_feed_5_url}};

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Each start command gets its own thread, so two commands close together poll the feeds
        // twice at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int[] feed : FEEDS) {
                    String url = getString(feed[1]);
                    if (!TextUtils.isEmpty(url)) {
                        // The key, not the name: the podcast list loads its items by the key.
                        new FeedPollTask(FeedPollingService.this, getString(feed[0]), url).run();
                    }
                }
                // stopSelf with this startId stops the service only if no later start command has
                // arrived, so an overlapping poll keeps it running until that poll's own thread
                // finishes.
                stopSelf(startId);
            }
        }, "FeedPollingService").start();
        // Not sticky: if the process is killed mid-poll, the system does not restart the service.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
