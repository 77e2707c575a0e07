/*
 * Builds the folder for downloaded episodes on external storage: the storage root, then
 * "podcasts", the configured prefix and "episodes". Each file name is the episode title plus
 * ".mp3", passed through sanitizeFilename with "_" as the replacement, so the path depends only on
 * the title.
 */
package com.vallanor.android.dc.util;

import android.content.Context;
import android.os.Environment;

import com.vallanor.android.dc.AppResources;
import com.vallanor.syndication.FeedItem;
import com.vallanor.util.StringUtils;

public final class StoragePaths {

	public static String getEpisodesDirectory(Context context) {
		String root = Environment.getExternalStorageDirectory().toString();
		String dir = root
				+ "/podcasts/"
				+ context
						.getString(AppResources.StringRes.config_storage_directory_prefix)
				+ "/episodes";
		return dir;
	}

	public static String episodeFileName(FeedItem item) {
		return StringUtils.sanitizeFilename(item.getTitle() + ".mp3", "_");
	}

	public static String episodeFilePath(Context context, FeedItem item) {
		return getEpisodesDirectory(context) + "/" + episodeFileName(item);
	}
}
