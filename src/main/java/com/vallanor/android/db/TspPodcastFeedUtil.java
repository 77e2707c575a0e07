/*
 * Stores and loads podcast feed items in the feeditems table of a SQLite database opened through
 * ProxyDatabaseHelper at Config.DB_FEEDITEMS_VERSION. The save methods turn each item into column
 * values with getContentValues and pass them to writeRow, which updates the row with the same guid
 * or inserts one. They then mark the item saved, so later batch saves can skip it. The load
 * methods run select queries and build items with initFeedItem, which reads back the columns that
 * getContentValues writes. Every method opens its own database handle and closes it in a finally
 * block, so no connection is shared between calls.
 */
package com.vallanor.android.db;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.vallanor.android.dc.Config;
import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.feed.ProxyDatabaseHelper;
import com.vallanor.syndication.FeedItem;
import com.vallanor.util.AndroidVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TspPodcastFeedUtil {

    /**
     * Save a single FeedItem to the db
     *
     * @param context Context
     * @param feedItem feed item to save
     */
    public static void saveFeedItem(Context context, DroidCatcherFeedItem feedItem) {
        SQLiteDatabase db = null;
        try {
            // Every method here passes the same helper arguments, so all reads and writes reach
            // one database and table.
            ProxyDatabaseHelper dbHelper = new ProxyDatabaseHelper(context, "DroidCatcher", "feeditems", null, Config.DB_FEEDITEMS_VERSION);
            db = dbHelper.getWritableDatabase();
            final ContentValues values = getContentValues(feedItem);
            // An existing row is updated in place, so its feed_tag stays. An SQLException
            // propagates, but the finally still closes the database.
            writeRow(db, values);
            // The item is marked saved only after the write returns, so a thrown exception leaves
            // the flag false and a later saveDcFeedItems call without forceSave will write it
            // again.
            feedItem.setSaved(true);
            // BackupManager first appeared in API 8 (Froyo), so older platforms skip the call;
            // dataChanged asks the system to schedule a backup pass for the app.
            if (AndroidVersion.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
                new BackupManager(context).dataChanged();
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Updates the row with the item's guid, keeping its feed_tag, or inserts a new row.
     */
    private static void writeRow(SQLiteDatabase db, ContentValues values) {
        // update returns the number of rows it changed, and 0 means no row has this guid, so the
        // row is inserted instead. insertOrThrow raises SQLException on failure rather than
        // returning -1.
        if (db.update("feeditems", values, "guid = ?", new String[]{values.getAsString("guid")}) == 0) {
            db.insertOrThrow("feeditems", null, values);
        }
    }

    /**
     * Each item field maps to one column, and initFeedItem reads the same column names back, so a
     * column added here needs a matching read there. The archived flag is stored as 1 or 0 in
     * exhausted. getPubDate must be non-null, or getTime throws.
     */
    private static ContentValues getContentValues(DroidCatcherFeedItem feedItem) {
        final ContentValues values = new ContentValues();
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
        values.put("exhausted", feedItem.isArchived() ? 1 : 0);
        return values;
    }

    /**
     * Each element is cast to DroidCatcherFeedItem, so any other FeedItem type throws
     * ClassCastException partway through, after earlier items are already written. Items already
     * marked saved are skipped. Unlike saveDcFeedItems, this signals dataChanged once per written
     * item and lets exceptions propagate.
     */
    @Deprecated
    public static void saveFeedItems(Context context, Collection<FeedItem> feed) {
        SQLiteDatabase db = null;
        try {
            ProxyDatabaseHelper dbHelper = new ProxyDatabaseHelper(context, "DroidCatcher", "feeditems", null, Config.DB_FEEDITEMS_VERSION);
            db = dbHelper.getWritableDatabase();
            for (FeedItem anItem : feed) {
                DroidCatcherFeedItem item = (DroidCatcherFeedItem) anItem;
                if (!item.isSaved()) {
                    final ContentValues values = getContentValues(item);
                    writeRow(db, values);
                    item.setSaved(true);
                    if (AndroidVersion.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
                        new BackupManager(context).dataChanged();
                    }
                }
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * saves feed items to the db
     * @param context Context
     * @param feedItems collection of feed items
     * @param forceSave force save regardless of save status
     */
    public static void saveDcFeedItems(Context context, Collection<DroidCatcherFeedItem> feedItems, boolean forceSave) {
        SQLiteDatabase db = null;
        try {
            ProxyDatabaseHelper dbHelper = new ProxyDatabaseHelper(context, "DroidCatcher", "feeditems", null, Config.DB_FEEDITEMS_VERSION);
            db = dbHelper.getWritableDatabase();
            for (DroidCatcherFeedItem item : feedItems) {
                // With forceSave false, items already saved are skipped. The restore path passes
                // true so that every item is written.
                if (item.isSaved() && !forceSave) {
                    continue;
                }
                final ContentValues values = getContentValues(item);
                writeRow(db, values);
                item.setSaved(true);
            }
        } catch (Exception e) {
            // The exception is printed and swallowed, so items after the failing one are not
            // written and the caller sees no error. Items written before it keep saved = true. No
            // dataChanged call is made on this path.
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * load the tsp feed from the db
     *
     * @return a map of feed items keyed by guid
     */
    public static HashMap<String, DroidCatcherFeedItem> loadFeedItemMap(Context context) {
        HashMap<String, DroidCatcherFeedItem> resultMap = new HashMap<String, DroidCatcherFeedItem>();
        // A read failure inside loadFeedItems gives an empty list, so the map is empty too. If two
        // rows share a guid, the later row's item replaces the earlier one.
        final List<FeedItem> allItems = loadFeedItems(context);
        for (FeedItem item : allItems) {
            resultMap.put(item.getGuid(), (DroidCatcherFeedItem) item);
        }
        return resultMap;
    }

    /**
     * Opens the database only to read its file path, which the backup agent uses for the file's
     * modification time. Returns null if opening fails.
     */
    public static String getDbPath(Context context) {
        SQLiteDatabase db = null;
        String result = null;
        try {
            ProxyDatabaseHelper dbHelper = new ProxyDatabaseHelper(context, "DroidCatcher", "feeditems", null, Config.DB_FEEDITEMS_VERSION);
            db = dbHelper.getReadableDatabase();
            result = db.getPath();
        } catch (Exception e) {
            Log.e("DroidCatcher", "Error opening feed database", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Load the tsp feed from the db
     *
     * @return a list of feed items
     */
    public static ArrayList<FeedItem> loadFeedItems(Context context) {
        SQLiteDatabase db = null;
        Cursor c = null;
        ArrayList<FeedItem> result = new ArrayList<FeedItem>();
        try {
            ProxyDatabaseHelper dbHelper = new ProxyDatabaseHelper(context, "DroidCatcher", "feeditems", null, Config.DB_FEEDITEMS_VERSION);
            db = dbHelper.getReadableDatabase();
            // Reads every row. Any exception is logged and the items built so far are returned, so
            // the result is empty rather than null on failure.
            final String sql = "select * from feeditems";
            c = db.rawQuery(sql, null);
            while (c.moveToNext()) {
                final DroidCatcherFeedItem item = initFeedItem(c);
                result.add(item);
            }
        } catch (Exception e) {
            Log.e("DroidCatcher", "Error opening feed database", e);
        } finally {
            if (db != null) {
                db.close();
            }
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Expects a cursor positioned on a feeditems row. getColumnIndex finds each column by name, so
     * the column order of select * does not matter. Items come back flagged saved because they
     * mirror a stored row. Only exhausted == 1 reads as archived. pub_date_unix holds milliseconds
     * from Date.getTime.
     */
    public static DroidCatcherFeedItem initFeedItem(Cursor c) {
        DroidCatcherFeedItem item = new DroidCatcherFeedItem();
        item.setSaved(true);
        item.setComments(c.getString(c.getColumnIndex("comment")));
        item.setDescription(c.getString(c.getColumnIndex("description")));
        item.setGuid(c.getString(c.getColumnIndex("guid")));
        item.setDuration(c.getLong(c.getColumnIndex("itunes_duration")));
        item.setItunesSummary(c.getString(c.getColumnIndex("itunes_summary")));
        item.setLink(c.getString(c.getColumnIndex("link")));
        item.setMediaSize(c.getInt(c.getColumnIndex("media_size")));
        item.setMediaType(c.getString(c.getColumnIndex("media_type")));
        item.setEnclosure(c.getString(c.getColumnIndex("media_url")));
        item.setPubDate(new Date(c.getLong(c.getColumnIndex("pub_date_unix"))));
        item.setTitle(c.getString(c.getColumnIndex("title")));
        item.setPlaybackPosition(c.getInt(c.getColumnIndex("playback_position")));
        item.setArchived(c.getInt(c.getColumnIndex("exhausted")) == 1);
        return item;
    }

    /**
     * load a single feeditem from the db
     *
     * @param guid the guid to look for
     * @return a single feed item
     */
    public static DroidCatcherFeedItem loadFeedItem(Context context, String guid) {
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            ProxyDatabaseHelper dbHelper = new ProxyDatabaseHelper(context, "DroidCatcher", "feeditems", null, Config.DB_FEEDITEMS_VERSION);
            db = dbHelper.getReadableDatabase();
            final String sql = "select * from feeditems where guid = ?";
            c = db.rawQuery(sql, new String[]{
                    guid
            });

            // If several rows share the guid, the loop keeps the last one; with no match, null is
            // returned. Unlike loadFeedItems, exceptions reach the caller once the finally has
            // closed the resources.
            DroidCatcherFeedItem item = null;
            while (c.moveToNext()) {
                item = initFeedItem(c);
            }
            return item;
        } finally {
            if (db != null) {
                db.close();
            }
            if (c != null) {
                c.close();
            }
        }
    }
}
