/*
 * Holds the event names and parameter keys used for analytics, and sends an event with one
 * key/value pair through FlurryAgent.
 */
package com.vallanor.android.dc.util;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryUtil {
	public static final String EVENT_MOBCLIX_AD_DISPLAYED = "Mobclix ad displayed";
	public static final String EVENT_MOBCLIX_AD_CLICKED = "Mobclix ad clicked";

	public static final String EVENT_PODCAST_DOWNLOAD = "Podcast Download";
	public static final String EVENT_PODCAST_PLAYBACK = "Podcast Playback";
	public static final String EVENT_PODCAST_VIEW_NOTES = "View Show notes";
	public static final String EVENT_TWEET_EPISODE = "Tweet Episode";
	public static final String EVENT_MAIL_EPISODE = "Email Episode";

	public static final String EVENT_TWITTER_FEED = "Twitter feed viewed";
	public static final String EVENT_FORUM_RECENT = "Recent posts viewed";

	public static final String EVENT_YOUTUBE_PLAYBACK = "YouTube Video launched";
	public static final String EVENT_YOUTUBE_TWEET = "Tweet YouTube Video";
	public static final String EVENT_YOUTUBE_EMAIL = "YouTube Video emailed";

	public static final String PARAM_PODCAST_TITLE = "Podcast Title";
	public static final String PARAM_YOUTUBE_TITLE = "YouTube Title";

	public static final String EVENT_TUNEWIKI_NAG = "TuneWiki Nag";
	/**
	 * The two nag action keys share the text "Action Taken", so parameters logged under either key
	 * carry the same name.
	 */
	public static final String PARAM_TUNEWIKI_NAG_ACTION = "Action Taken";

	public static final String EVENT_TWITTER_NAG = "Twitter Nag";
	public static final String PARAM_TWITTER_NAG_ACTION = "Action Taken";

	/**
	 * Wraps the single pair in a new map for FlurryAgent.onEvent, so this helper sends exactly one
	 * parameter per event. Events that need several parameters cannot use it.
	 */
	public static void simpleEvent(String eventId, String paramKey,
			String paramValue) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(paramKey, paramValue);
		FlurryAgent.onEvent(eventId, params);
	}

}
