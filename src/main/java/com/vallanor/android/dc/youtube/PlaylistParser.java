/*
 * Turns a YouTube playlist-items JSON response into a VideoFeed. Each entry in items becomes one
 * VideoItem, added in order. The feed also carries the token for the next page when the response
 * has one.
 */
package com.vallanor.android.dc.youtube;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistParser {

    final SimpleDateFormat dateFormat;

    public PlaylistParser() {
        // The Z pattern letter expects a numeric offset such as -0000, not a literal Z. The
        // pattern also requires a fractional-seconds part, or parse throws ParseException.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    }

    public VideoFeed parsePlaylist(String playlistJson) throws ParseException, JSONException {

        VideoFeed feed = new VideoFeed();

        JSONObject jsonObject = new JSONObject(playlistJson);
        JSONArray itemsArray = jsonObject.getJSONArray("items");

        for (int i = 0; i < itemsArray.length(); i++) {

            VideoItem videoItem = new VideoItem();

            JSONObject videoObject = itemsArray.getJSONObject(i);
            JSONObject videoSnippet = videoObject.getJSONObject("snippet");

            // the trailing Z is turned into an explicit offset the date pattern can parse
            String publishedAt = videoSnippet.getString("publishedAt").replace("Z", "-0000");

            long timeAdded = dateFormat.parse(publishedAt).getTime();
            videoItem.setPostedAt(timeAdded);

            // A missing title or description becomes an empty string. A missing resourceId or
            // thumbnail size instead throws JSONException and abandons the whole feed.
            videoItem.setTitle(videoSnippet.optString("title"));
            videoItem.setDescription(videoSnippet.optString("description"));

            String id = videoSnippet.getJSONObject("resourceId").getString("videoId");
            videoItem.setYoutubeId(id);
            videoItem.setUrl("https://www.youtube.com/watch?v=" + videoItem.getYoutubeId());

            videoItem.setThumbSmall(videoSnippet.getJSONObject("thumbnails").getJSONObject("medium").getString("url"));
            videoItem.setThumbLarge(videoSnippet.getJSONObject("thumbnails").getJSONObject("high").getString("url"));

            // The numeric id is the string hash of the video id, so it is the same on every parse.
            videoItem.setId(videoItem.getYoutubeId().hashCode());

            feed.addVideo(videoItem);
        }

        if (jsonObject.has("nextPageToken")) {
            feed.setNextPageToken(jsonObject.getString("nextPageToken"));
        }

        return feed;
    }
}
