/*
 * Polls the podcast feed once per run: it holds a Wi-Fi lock, downloads and parses the RSS feed,
 * sorts it and takes item 0 as the newest episode. Three shared preferences decide what happens
 * next, and all of them default to false. One posts a new-episode notification for a guid that has
 * no stored record. Another hands the episode to DownloadService when no media file exists for it
 * yet. Any failure is logged and swallowed, and the finally block releases the lock, including on
 * the early return for the Wi-Fi-only setting.
 */
package com.vallanor.android.dc.service.feedpoller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;
import android.widget.RemoteViews;

import com.vallanor.android.db.TspPodcastFeedUtil;
import com.vallanor.android.dc.PodcastListActivity;
import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.dc.adapter.DroidCatcherFeedItemFactory;
import com.vallanor.android.dc.util.MediaUtils;
import com.vallanor.android.dc.util.PreferencesUtil;
import com.vallanor.android.tsp.R;
import com.vallanor.http.HttpUtils;
import com.vallanor.http.download.DownloadJob;
import com.vallanor.http.download.DownloadService;
import com.vallanor.syndication.Feed;
import com.vallanor.syndication.FeedItem;
import com.vallanor.syndication.rss.Rss2Parser;
import com.vallanor.util.AndroidUtils;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FeedPollerRunnable implements Runnable {

	private final Context mContext;

	private WifiManager.WifiLock mWifiLock;

	public FeedPollerRunnable(Context ctx) {
		this.mContext = ctx;
	}

	@Override
	public void run() {
		this.mWifiLock = ((WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE))
				.createWifiLock("TSPMOBILEPOLLINGSERVICE");
		// Turning off reference counting means the single release in finally frees the lock,
		// however many times it was acquired.
		this.mWifiLock.setReferenceCounted(false);
		if (!mWifiLock.isHeld()) {
			mWifiLock.acquire();
		}

		Rss2Parser parser = new Rss2Parser(new DroidCatcherFeedItemFactory());
		HttpGet req = new HttpGet(
				this.mContext.getString(R.string.config_podcast_feed_url));
		final DefaultHttpClient httpClient = new DefaultHttpClient();

		HttpUtils.setConnectionTimeout(httpClient, 15);

		// The file name comes from PreferencesUtil, which builds it as the package name plus
		// .prefs.
		final SharedPreferences prefs = mContext.getSharedPreferences(
				PreferencesUtil.getSharedPreferencesName(mContext),
				Context.MODE_PRIVATE);

		try {
			final HttpResponse resp = httpClient.execute(req);

			parser.parse(resp.getEntity().getContent());

			Feed feed = parser.getFeed();
			feed.sort();

			// Item 0 after sort() is treated as the newest episode by both the notification and
			// the auto-download steps.
			final DroidCatcherFeedItem newestItem = (DroidCatcherFeedItem) feed
					.getItem(0);

			// new podcasts notification
			if (prefs.getBoolean("notify_new_episode",
					false)) {
				// A guid with no stored record counts as new. Saving the item right after
				// notifying creates the record that this lookup checks on later runs.
				if (TspPodcastFeedUtil.loadFeedItem(this.mContext,
						newestItem.getGuid()) == null) {
					// notify
					NotificationManager notifMgr = (NotificationManager) mContext
							.getSystemService(Context.NOTIFICATION_SERVICE);
					notifMgr.notify(R.id.notification_new_episode,
							getNotification(newestItem));
					TspPodcastFeedUtil.saveFeedItem(this.mContext, newestItem);
				}
			}

			// This check runs after the notification step, so notifications still go out on mobile
			// data. Only the auto-download below is skipped, and finally still releases the lock.
			if (prefs.getBoolean(
					"download_wifi_only", false)
					&& !AndroidUtils.isWifiActive(mContext)) {
				// don't automatically download on non wifi connections
				return;
			}

			// start the downloader
			if (prefs.getBoolean("auto_download", false)) {
				if (newestItem.getMediaUrl() != null) {
					File file = new File(MediaUtils.getMediaPath(mContext,
							newestItem));
					// getMediaPath joins the same directory and file name that
					// downloadSelectedItem passes to DownloadJob, so an episode already on storage
					// is not fetched again.
					if (!file.exists()) {
						TspPodcastFeedUtil.saveFeedItem(this.mContext,
								newestItem);
						downloadSelectedItem(newestItem);
					}
				}
			}
		} catch (Exception e) {
			// squelch... tried to get the feed, didn't work
			Log.e(this.getClass().getName(), "Failed to process the feed", e);
		} finally {
			if (mWifiLock.isHeld()) {
				mWifiLock.release();
			}
		}
	}

	/**
	 * Builds a DownloadJob for MediaUtils' episode directory and sanitized file name, then starts
	 * DownloadService with the start-download action. The job travels as a Parcelable extra, so
	 * the cast needs DownloadJob to implement Parcelable.
	 */
	private void downloadSelectedItem(final FeedItem fi) {
		DownloadJob job = new DownloadJob(fi.getMediaUrl(), fi.getTitle(),
				MediaUtils.getMediaDir(mContext),
				MediaUtils.getMediaFileName(fi), 300, fi.getGuid());

		Intent dlIntent = new Intent(mContext, DownloadService.class);
		dlIntent.setAction("com.vallanor.http.downloadservice.start_download");
		dlIntent.putExtra("com.vallanor.http.downloadservice.DOWNLOAD_JOB", (Parcelable) job);
		mContext.startService(dlIntent);

	}

	/**
	 * The title serves as the ticker text and as the only text set in the custom layout. Tapping
	 * the notification opens PodcastListActivity, and FLAG_AUTO_CANCEL removes it once tapped.
	 */
	private Notification getNotification(FeedItem fi) {
		final Notification notification = new Notification(R.drawable.app_icon,
				fi.getTitle(), System.currentTimeMillis());
		Intent intent = new Intent(this.mContext, PodcastListActivity.class);

		notification.contentIntent = PendingIntent.getActivity(mContext, 0,
				intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.flags = notification.flags
				| Notification.FLAG_AUTO_CANCEL;

		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.notifcation_new_episode);
		contentView.setTextViewText(R.id.text2, fi.getTitle());

		notification.contentView = contentView;

		return notification;
	}

}
