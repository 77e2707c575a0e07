/*
 * Reads and writes videos in the youtube_items SQLite table through ProxyDatabaseHelper, opening
 * and closing the database on every call. loadVideos maps each row to a VideoItem, and saveVideos
 * inserts only items whose id is not yet in the table, so existing rows are never updated.
 * toContentValues defines the column mapping used for inserts, and it matches the columns
 * loadVideos reads back.
 */
package com.vallanor.android.dc.youtube;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallanor.android.feed.ProxyDatabaseHelper;
import com.vallanor.android.dc.R;
import com.vallanor.android.billing.DebugLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoStore
{
	/**
	 * Load list of videos in background thread
	 */
	public static List<VideoItem> loadVideos(final Context context, final String logTag)
	{
		// Stays empty on any failure, so callers get an empty list rather than an exception.
		final ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
		Cursor cursor = null;
		SQLiteDatabase database = null;

		try {
			ProxyDatabaseHelper proxyDbHelper = new ProxyDatabaseHelper(context, logTag, "youtube_items", null, 1);
			
			database = proxyDbHelper.getWritableDatabase();
			cursor = database.rawQuery("select * from youtube_items", null);
			// Early return on an empty table; the finally block still closes the cursor and
			// database.
			if (cursor.getCount() == 0) {
				return videoItems;
			}

			// getColumnIndex returns -1 for a missing column, which makes the getter throw; the
			// catch then returns only the rows gathered before that point.
			while (cursor.moveToNext()) {
				VideoItem item = new VideoItem();
				item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				item.setPostedAt(cursor.getLong(cursor.getColumnIndex("posted_at_time_unix")));
				item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				item.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				item.setYoutubeId(cursor.getString(cursor.getColumnIndex("youtube_id")));
				item.setUrl(cursor.getString(cursor.getColumnIndex("youtube_url")));
				item.setDurationSeconds(cursor.getLong(cursor.getColumnIndex("youtube_duration")));
				item.setThumbLarge(cursor.getString(cursor.getColumnIndex("youtube_thumburl_large")));
				item.setThumbSmall(cursor.getString(cursor.getColumnIndex("youtube_thumburl_small")));
				item.setFavorite(1 == cursor.getInt(cursor.getColumnIndex("mark_user_favorite")));
				item.setRead(1 == cursor.getInt(cursor.getColumnIndex("is_read")));
				
				// Rows with this one YouTube id are left out of the result; a null youtube_id
				// throws here and likewise ends the load early.
				if (!item.getYoutubeId().equals("UKY3scPIMd8")) {
					videoItems.add(item);
				}
			}
			
		} catch (Exception ex) {
			// Exceptions are logged and swallowed, so a failed read looks to the caller like a
			// short or empty list.
			DebugLog.error(context.getString(R.string.config_log_tag), "error loading youtube items", ex);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != database) {
				database.close();
			}
		}
		
		return videoItems;
	}

	public static int saveVideos(final Context context, final String logTag, final List<VideoItem> items) {
		// Counts only rows actually inserted, so duplicates already stored add nothing to the
		// total.
		int itemsSaved = 0;

		SQLiteDatabase writableDatabase = null;

		try {

			ProxyDatabaseHelper proxyDbHelper = new ProxyDatabaseHelper(context, logTag, "youtube_items", null, 1);

			writableDatabase = proxyDbHelper.getWritableDatabase();

			// Existing ids are gathered once up front so that stored rows are skipped rather than
			// overwritten.
			final Cursor cursor = writableDatabase.rawQuery("select _id from youtube_items", null);
			final Set<Long> existingIds = new HashSet<Long>();
			while (cursor.moveToNext()) {
				existingIds.add(cursor.getLong(0));
			}
			cursor.close();

			ContentValues contentValues;
			for (VideoItem item : items) {
				// existingIds is not updated inside the loop, so two items with the same id in one
				// call both reach insertOrThrow.
				if (!existingIds.contains(item.getId())) {
					contentValues = toContentValues(item);
					// A failed insert throws, ending the loop, and the method returns the count of
					// inserts made before it.
					writableDatabase.insertOrThrow("youtube_items", null, contentValues);
					itemsSaved++;
				}
			}

		} catch (Exception ex) {
			DebugLog.error(logTag, "error saving timeline", ex);
		} finally {
			if (writableDatabase != null) {
				writableDatabase.close();
			}
		}

		return itemsSaved;
	}


	/**
	 * Booleans are written as 1 or 0, which loadVideos reads back by comparing with 1.
	 */
	protected static ContentValues toContentValues(VideoItem item)
	{
		final ContentValues contentValues = new ContentValues();

		contentValues.put("_id", item.getId());
		contentValues.put("posted_at_time_unix", item.getPostedAt());
		contentValues.put("title", item.getTitle());
		contentValues.put("description", item.getDescription());
		contentValues.put("youtube_id", item.getYoutubeId());
		contentValues.put("youtube_url", item.getUrl());
		contentValues.put("youtube_duration", item.getDurationSeconds());
		contentValues.put("youtube_thumburl_large", item.getThumbLarge());
		contentValues.put("youtube_thumburl_small", item.getThumbSmall());
		contentValues.put("mark_user_favorite", item.isFavorite() ? 1 : 0);
		contentValues.put("is_read", item.isRead() ? 1 : 0);

		return contentValues;
	}
}
