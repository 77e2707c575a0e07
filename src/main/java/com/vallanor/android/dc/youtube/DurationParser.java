/*
 * Parses a YouTube videos-API JSON response and copies each entry's ISO-8601 duration, converted
 * to whole seconds, onto every VideoItem in the feed whose YouTube id matches; entries with no
 * matching item are ignored.
 */
package com.vallanor.android.dc.youtube;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DurationParser
{
	public void applyDurations(final String json, final VideoFeed feed) throws JSONException
	{
		final JSONObject jsonObject = new JSONObject(json);
		JSONArray items = jsonObject.getJSONArray("items");
		final String now = new DateTime().toString();
		for(int i=0; i<items.length(); i++) {
			final JSONObject entry = items.getJSONObject(i);

			final String id = entry.getString("id");

			final JSONObject contentDetails = entry.getJSONObject("contentDetails");
			final String durationString = contentDetails.getString("duration");

			// Joda parses a "start/period" interval string, so the period is anchored at the
			// current time to yield a length; for example "PT4M13S" gives 253000 ms.
			final Interval interval = Interval.parse(now + "/" + durationString);

			final long duration = interval.toDurationMillis();

			for(VideoItem videoItem : feed.getVideos()) {
				if (videoItem.getYoutubeId().equals(id)) {
					// Integer division drops leftover milliseconds, so 253000 ms becomes 253
					// seconds.
					videoItem.setDurationSeconds(duration / 1000L);
				}
			}
		}
	}
}
