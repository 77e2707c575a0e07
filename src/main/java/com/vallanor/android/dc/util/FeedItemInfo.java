/*
 * Builds the "position / duration" progress text for an episode, or returns null when the playback
 * position is 0. It matches FeedItemAdapter.formatDuration but allocates a fresh scratch buffer on
 * each call.
 */
package com.vallanor.android.dc.util;

import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.util.StringUtils;

public class FeedItemInfo {
	public static String formatProgress(DroidCatcherFeedItem item) {
		StringBuilder timeBuilder = new StringBuilder(48);
		return item.getPlaybackPosition() == 0 ? null : new StringBuilder()
				.append(StringUtils.formatDuration(timeBuilder,
						item.getPlaybackPosition() / 1000)).append(" / ")
				.append(StringUtils.formatDuration(timeBuilder,
						item.getDuration() / 1000L)).toString();
	}
}
