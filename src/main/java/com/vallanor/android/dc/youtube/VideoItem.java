/*
 * Holds one video's stored fields and orders videos newest first by posting time. VideoStore maps
 * each field to a database column, and VideoListAdapter sorts and renders the items.
 */
package com.vallanor.android.dc.youtube;

public class VideoItem implements Comparable
{
	/**
	 * Row key used as the database _id and as the adapter's item id.
	 */
	private long id;
	/**
	 * Posting time compared numerically by comparePostedAt and rendered by the adapter as a
	 * relative time; VideoStore stores it under posted_at_time_unix.
	 */
	private long postedAt;
	private String title, description, youtubeId, url, thumbSmall, thumbLarge;
	/**
	 * Whole seconds, filled in from the duration API response or read back from the database.
	 */
	private long durationSeconds;
	/**
	 * Stored as 1 or 0; only the value 1 reads back as true.
	 */
	private boolean favorite;
	private boolean read;

	/**
	 * Raw Comparable, so passing anything other than a VideoItem throws ClassCastException.
	 */
	@Override
	public int compareTo(Object another) {
		return comparePostedAt((VideoItem) another);
	}

	/**
	 * Reversed order: with postedAt 200 and 100 this returns -1, so 200 sorts first; equal times
	 * return 0.
	 */
	public int comparePostedAt(final VideoItem another) {
		return getPostedAt() > another.getPostedAt() ? -1 :
				(getPostedAt() < another.getPostedAt() ? 1 : 0);
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setPostedAt(long postedAt)
	{
		this.postedAt = postedAt;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setDurationSeconds(long durationSeconds)
	{
		this.durationSeconds = durationSeconds;
	}

	public void setYoutubeId(String youtubeId)
	{
		this.youtubeId = youtubeId;
	}

	public void setThumbSmall(String thumbSmall)
	{
		this.thumbSmall = thumbSmall;
	}

	public void setThumbLarge(String thumbLarge)
	{
		this.thumbLarge = thumbLarge;
	}

	public long getPostedAt()
	{
		return postedAt;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public String getUrl()
	{
		return url;
	}

	public long getDurationSeconds()
	{
		return durationSeconds;
	}

	public String getThumbSmall()
	{
		return thumbSmall;
	}

	public String getThumbLarge()
	{
		return thumbLarge;
	}

	public String getYoutubeId()
	{
		return youtubeId;
	}

	public boolean isFavorite()
	{
		return favorite;
	}

	public void setFavorite(boolean favorite)
	{
		this.favorite = favorite;
	}

	public boolean isRead()
	{
		return read;
	}

	public void setRead(boolean read)
	{
		this.read = read;
	}
}
