/*
 * Builds the app's storage paths under <external storage>/podcasts/<configured prefix>, with
 * imgcache for images and episodes for media. getMediaPath joins the episode directory and the
 * per-item file name.
 */
package com.vallanor.android.dc.util;

import android.content.Context;
import android.os.Environment;

import com.vallanor.android.tsp.R;
import com.vallanor.syndication.FeedItem;
import com.vallanor.util.StringUtils;

public final class MediaUtils {
	public static String getImageCacheDir(Context context) {
		return new StringBuilder(Environment.getExternalStorageDirectory().toString())
				.append("/podcasts/")
				.append(context.getString(R.string.config_storage_directory_prefix))
				.append("/imgcache").toString();
	}
	
	public static String getMediaDir(Context context) {
		return new StringBuilder(Environment.getExternalStorageDirectory().toString())
			.append("/podcasts/")
			.append(context.getString(R.string.config_storage_directory_prefix))
			.append("/episodes").toString();
	}
	
	public static String getMediaFileName(FeedItem fi) {
		// String.valueOf turns a null title into "null.mp3". The name then goes through
		// sanitizeFilename with "_" as the replacement argument.
		return StringUtils.sanitizeFilename(new StringBuilder(String.valueOf(fi.getTitle())).append(".mp3").toString(),"_");
	}
	
	/**
	 * The result is getMediaDir plus "/" plus getMediaFileName. These are the same two parts
	 * FeedPollerRunnable passes to DownloadJob, so existence checks on this path line up with
	 * them.
	 */
	public static String getMediaPath(final Context context, final FeedItem fi) {
		return new StringBuilder(getMediaDir(context))
			.append("/")
			.append(getMediaFileName(fi)).toString();
	}
}
