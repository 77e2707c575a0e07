/*
 * Stores feed items as rows of the "feeditems" SQLite table through ProxyDatabaseHelper, tagging
 * each row with the feed it belongs to and matching rows by guid. Each public method opens its own
 * helper and database, does one query or write, and closes the cursor and database in finally.
 * Most are synchronized on the class, but the three-argument loadItemsByTag is not. Writes build
 * ContentValues from toInsertValues, which covers the whole row including playback state, or from
 * toValues, which covers only feed metadata. Reads rebuild items with fromCursor.
 */
package com.vallanor.android.feed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.dc.R;
import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class FeedItemStore {

    /**
     * Shoutcast live streams are skipped silently: nothing is written and the saved flag is left
     * unchanged. An exception from the write propagates after the database is closed.
     */
    public synchronized static void saveItem(Context context, String feedTag, String logTag, DroidCatcherFeedItem feedItem) {
        if (!feedItem.isShoutcastLiveStream()){
            SQLiteDatabase db = null;
            try {
                // Every method here opens the same database name with version 4.
                ProxyDatabaseHelper dbHelper = new ProxyDatabaseHelper(context, logTag, "feeditems", null, 4);
                db = dbHelper.getWritableDatabase();
                ContentValues values = toInsertValues(feedItem);
                // feed_tag is not part of toInsertValues, so it is added here; updateItem does not
                // add it and leaves the row's tag as it was.
                values.put("feed_tag", feedTag);
                // Replaces a conflicting row rather than failing on it. The item is marked saved
                // only after the write succeeds.
                db.replaceOrThrow("feeditems", "title", values);
                feedItem.setSaved(true);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Unlike saveItem, this does not skip live streams, does not set feed_tag and does not mark
     * the item saved.
     */
    public synchronized static void updateItem(Context context, String logTag, DroidCatcherFeedItem feedItem) {
        SQLiteDatabase db = null;
        try {
            ProxyDatabaseHelper dbHelper = new ProxyDatabaseHelper(context, logTag, "feeditems", null, 4);
            db = dbHelper.getWritableDatabase();
            ContentValues values = toInsertValues(feedItem);
            // Overwrites every column from toInsertValues, including playback position and
            // exhausted, for the row whose guid equals getGuid(). Nothing changes if no row has
            // that guid.
            db.update("feeditems", values, "guid = ?", new String[]{feedItem.getGuid()});
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Writes the item's summary into both the description and itunes_summary columns.
     */
    public synchronized static void updateDescription(Context context, String logTag, DroidCatcherFeedItem item) {
        SQLiteDatabase db = null;
        try {
            ProxyDatabaseHelper dbHelper = new ProxyDatabaseHelper(context, logTag, "feeditems", null, 4);
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("description", item.getItunesSummary());
            values.put("itunes_summary", item.getItunesSummary());
            // When the summary is null or empty, that same value overwrites the stored description
            // as well.
            db.update("feeditems", values, "guid = ?", new String[]{item.getGuid()});
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Leaves out playback_position, itunes_duration and exhausted, so refreshing an existing row
     * in saveItems keeps the listener's position and archived state. A null pub date throws
     * NullPointerException at getTime().
     */
    private static ContentValues toValues(DroidCatcherFeedItem feedItem) {
        ContentValues values = new ContentValues();
        values.put("guid", feedItem.getGuid());
        values.put("pub_date_unix", feedItem.getPubDate().getTime());
        values.put("title", feedItem.getTitle());
        values.put("link", feedItem.getLink());
        values.put("comment", feedItem.getComments());
        values.put("description", feedItem.getDescription());
        values.put("media_url", feedItem.getEnclosure());
        values.put("media_size", feedItem.getMediaSize());
        values.put("media_type", feedItem.getMediaType());
        values.put("itunes_summary", feedItem.getItunesSummary());
        return values;
    }

    /**
     * Keep this mapping in step with fromCursor when columns change.
     */
    private static ContentValues toInsertValues(DroidCatcherFeedItem feedItem) {
        ContentValues values = new ContentValues();
        values.put("guid", feedItem.getGuid());
        values.put("pub_date_unix", feedItem.getPubDate().getTime());
        values.put("playback_position", feedItem.getPlaybackPosition());
        values.put("title", feedItem.getTitle());
        values.put("link", feedItem.getLink());
        values.put("comment", feedItem.getComments());
        values.put("description", feedItem.getDescription());
        values.put("media_url", feedItem.getEnclosure());
        values.put("media_size", feedItem.getMediaSize());
        values.put("media_type", feedItem.getMediaType());
        values.put("itunes_summary", feedItem.getItunesSummary());
        values.put("itunes_duration", feedItem.getDuration());
        values.put("playback_position", feedItem.getPlaybackPosition());
        // Archived maps to 1 and otherwise to 0; fromCursor turns only an exact 1 back into true.
        values.put("exhausted", feedItem.isArchived() ? 1 : 0);
        return values;
    }

    /**
     * Unlike saveItem, live streams are not skipped here. Any exception propagates after the
     * cursor and database are closed.
     */
    public synchronized static void saveItems(Context context, String feedTag, String logTag, List<DroidCatcherFeedItem> items) {
        SQLiteDatabase db = null;
        Cursor c = null;
        try {

            ProxyDatabaseHelper dbHelper = new ProxyDatabaseHelper(context, logTag, "feeditems", null, 4);
            db = dbHelper.getWritableDatabase();

            // Reads the guids of the whole table, not just this feed, so an item already stored
            // under another feed_tag is updated and moved to this feedTag.
            c = db.rawQuery("select guid from feeditems", null);
            HashSet<String> guids = new HashSet<String>();
            while (c.moveToNext()){
                guids.add(c.getString(0));
            }

            for (DroidCatcherFeedItem feedItem : items){
                // New guids get the full insert values. Known guids get only the metadata from
                // toValues plus the new feed_tag. Example: a stored item at position 1200 keeps
                // 1200 after a refresh.
                if (!guids.contains(feedItem.getGuid())){
                    ContentValues values = toInsertValues(feedItem);
                    values.put("feed_tag",  feedTag);
                    db.insertOrThrow("feeditems", null, values);
                } else {
                    ContentValues values = toValues(feedItem);
                    values.put("feed_tag",  feedTag);
                    db.update("feeditems", values, "guid = ?", new String[]{feedItem.getGuid()});
                }
            }
        } finally {
            if (c != null){
                c.close();
            }
            if (db != null){
                db.close();
            }
        }
    }

    /**
     * Not synchronized, unlike its two-argument overload. On any exception the error is logged and
     * the items read so far are returned, possibly an empty list but never null.
     */
    public static List<DroidCatcherFeedItem> loadItemsByTag(Context context, String feedTag, String logTag) {
		SQLiteDatabase db = null;
		Cursor c = null;
		ArrayList<DroidCatcherFeedItem> results = new ArrayList<DroidCatcherFeedItem>();
		try {
            DebugLog.debug(logTag, "trying to open the feeditems database");

            ProxyDatabaseHelper dbHelper = new ProxyDatabaseHelper(context, logTag, "feeditems", null, 4);
            db = dbHelper.getReadableDatabase();

            DebugLog.debug(logTag, "readable database is opened (feeditems)");

            c = db.rawQuery("select * from feeditems where feed_tag = ?", new String[]{feedTag});

            DebugLog.debug(logTag, "querying for all (feeditems)");

            while (c.moveToNext()) {
                results.add(FeedItemStore.fromCursor(c));
            }

            DebugLog.debug(logTag, "returning results (feeditems)");

            return results;
		} catch (Exception e){
            DebugLog.error(logTag, "Error opening feed database", e);
        } finally {
			if (c != null){
				c.close();
			}
			if (db != null){
				db.close();
			}
		}
		return results;
	}

    /**
     * Synchronized version that takes its log tag from the config resource. It fails the same way,
     * returning the partial list.
     */
    public synchronized static ArrayList<DroidCatcherFeedItem> loadItemsByTag(Context context, String feedTag) {
        SQLiteDatabase db = null;
        Cursor c = null;
        ArrayList<DroidCatcherFeedItem> results = new ArrayList<DroidCatcherFeedItem>();
        try {
            ProxyDatabaseHelper dbHelper = new ProxyDatabaseHelper(context, context.getString(R.string.config_log_tag), "feeditems", null, 4);
            db = dbHelper.getReadableDatabase();

            c = db.rawQuery("select * from feeditems where feed_tag = ?", new String[]{feedTag});
            while (c.moveToNext()) {
                results.add(FeedItemStore.fromCursor(c));
            }
            return results;
        } catch (Exception e){
            DebugLog.error("DroidCatcher", "Error opening feed database", e);
        } finally {
            if (c != null){
                c.close();
            }
            if (db != null){
                db.close();
            }
        }
        return results;
    }

    /**
     * Expects a row that holds every feeditems column, as the select * queries return. Every
     * loaded item is marked saved.
     */
    public static DroidCatcherFeedItem fromCursor(Cursor info) {
		DroidCatcherFeedItem feedItem = new DroidCatcherFeedItem();
        feedItem.setSaved(true);
        feedItem.setComments(info.getString(info.getColumnIndex("comment")));
        feedItem.setDescription(info.getString(info.getColumnIndex("description")));
        feedItem.setGuid(info.getString(info.getColumnIndex("guid")));
        // Duration is read as a long and media size as an int; a row missing any of these columns
        // gives index -1 from getColumnIndex.
        feedItem.setDuration(info.getLong(info.getColumnIndex("itunes_duration")));
        feedItem.setItunesSummary(info.getString(info.getColumnIndex("itunes_summary")));
        feedItem.setLink(info.getString(info.getColumnIndex("link")));
        feedItem.setMediaSize(info.getInt(info.getColumnIndex("media_size")));
        feedItem.setMediaType(info.getString(info.getColumnIndex("media_type")));
        feedItem.setEnclosure(info.getString(info.getColumnIndex("media_url")));
        feedItem.setPubDate(new Date(info.getLong(info.getColumnIndex("pub_date_unix"))));
        feedItem.setTitle(info.getString(info.getColumnIndex("title")));
        feedItem.setPlaybackPosition(info.getInt(info.getColumnIndex("playback_position")));
        feedItem.setArchived(info.getInt(info.getColumnIndex("exhausted")) == 1);

        // fill an empty description from the summary and vice versa
        if (TextUtils.isEmpty(feedItem.getDescription()) && !TextUtils.isEmpty(feedItem.getItunesSummary())){
            feedItem.setDescription(feedItem.getItunesSummary());
        }
        // Runs after the first fill. Example: description "" and summary "abc" first give
        // description "abc", so this check sees a non-empty summary and skips. When both are
        // empty, neither changes.
        if (TextUtils.isEmpty(feedItem.getItunesSummary()) && !TextUtils.isEmpty(feedItem.getDescription())){
            feedItem.setItunesSummary(feedItem.getDescription());
        }

		return feedItem;
	}

	/**
	 * Returns null when no row matches. If several rows share the guid, the last row read wins.
	 * Exceptions are not caught here, unlike in loadItemsByTag.
	 */
	public static synchronized DroidCatcherFeedItem findItemByGuid(Context context, String guid) {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
            ProxyDatabaseHelper dbHelper = new ProxyDatabaseHelper(context, context.getString(R.string.config_log_tag), "feeditems", null, 4);
            db = dbHelper.getReadableDatabase();
            c = db.rawQuery("select * from feeditems where guid = ?", new String[]{guid});
			DroidCatcherFeedItem feedItem = null;
			while (c.moveToNext()) {
				feedItem = FeedItemStore.fromCursor(c);
			}
			return feedItem;
		} finally {
			if (c != null){
				c.close();
			}
			if (db != null){
				db.close();
			}
		}
	}
}
