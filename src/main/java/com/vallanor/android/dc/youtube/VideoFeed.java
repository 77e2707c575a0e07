/*
 * Holds one fetched page of videos together with the token for the following page, keeping at most
 * one item per YouTube id.
 */
package com.vallanor.android.dc.youtube;

import java.util.ArrayList;

public class VideoFeed
{
	private String pageToken;
	private ArrayList<VideoItem> videos;

	public VideoFeed()
	{
		videos = new ArrayList<VideoItem>();
	}

	public String getNextPageToken()
	{
		return pageToken;
	}

	/**
	 * A null token means the page had no successor; YoutubeFragment then stops asking for more
	 * pages.
	 */
	public void setNextPageToken(final String nextPageToken)
	{
		this.pageToken = nextPageToken;
	}

	public ArrayList<VideoItem> getVideos()
	{
		return videos;
	}

	/**
	 * Linear scan, so adding n items costs O(n²) comparisons; a later item with an id already
	 * present is dropped and the first one kept.
	 */
	public void addVideo(VideoItem videoItem)
	{
		for(VideoItem existing : this.videos) {
			if (videoItem.getYoutubeId().equals(existing.getYoutubeId())) {
				// already exists
				return;
			}
		}


		videos.add(videoItem);
	}
}
