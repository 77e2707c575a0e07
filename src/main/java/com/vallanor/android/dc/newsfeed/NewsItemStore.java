/*
 * Reads and writes NewsItem rows in the SQLite table newsfeeds, identified by guid and grouped by
 * a news_key per feed. Feed entries come in through saveEntries, which first prunes rows past the
 * age limit and then inserts only guids not yet stored for that key. The load methods map rows
 * back to NewsItem, and updateNewsItems writes back just the favorite and read flags. Every public
 * method is static synchronized, so calls share one class lock and run one at a time within the
 * process. Methods that receive a SQLiteDatabase leave it open, and the others open their own
 * through ProxyDatabaseHelper and close it in finally.
 */
package com.vallanor.android.dc.newsfeed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.dc.AppResources;
import com.vallanor.android.feed.ProxyDatabaseHelper;
import com.vallanor.syndication.FeedItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewsItemStore {
    /**
     * Returns the rows for one news_key, or an empty list when none match. On any exception it
     * logs and returns the items read so far, and finally closes cursor and database, including on
     * the early empty return.
     */
    public synchronized static List<NewsItem> loadByNewsKey(Context ctx, String newsKey) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<NewsItem> out = new ArrayList<NewsItem>();
        try {
            String logTag = ctx.getString(AppResources.StringRes.config_log_tag);
            db = new ProxyDatabaseHelper(ctx, logTag, "newsfeeds", null, 3).getWritableDatabase();
            cursor = db.rawQuery("select * from newsfeeds where news_key = ?", new String []{newsKey});
            if(cursor.getCount() == 0){
                return out;
            }
            while(cursor.moveToNext()){
                NewsItem item = new NewsItem();
                item.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
                item.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date_unix")));
                item.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
                item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                item.setLink(cursor.getString(cursor.getColumnIndex("link")));
                item.setComment(cursor.getString(cursor.getColumnIndex("comment")));
                item.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                item.setCategory(cursor.getString(cursor.getColumnIndex("category")));
                item.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                // Flags are stored as integers, and only exactly 1 counts as true, so any other
                // value reads as false.
                item.setFavorite(cursor.getInt(cursor.getColumnIndex("is_user_favorite")) == 1);
                item.setRead(cursor.getInt(cursor.getColumnIndex("is_read")) == 1);
                out.add(item);
            }
        } catch (Exception ex) {
            DebugLog.error(ctx.getString(AppResources.StringRes.config_log_tag), "error loading timeline", ex);
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return out;
    }

    /**
     * Uses the same mapping as loadByNewsKey, but over every row and including news_key. The
     * caller owns db: only the cursor is closed here, so db stays usable afterwards.
     */
    public synchronized static List<NewsItem> loadAll(Context ctx, SQLiteDatabase db) {
        List<NewsItem> out = new ArrayList<NewsItem>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from newsfeeds", null);
            if (cursor.getCount() == 0) {
                return out;
            }
            while (cursor.moveToNext()) {
                NewsItem item = new NewsItem();
                item.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
                item.setNewsKey(cursor.getString(cursor.getColumnIndex("news_key")));
                item.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date_unix")));
                item.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
                item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                item.setLink(cursor.getString(cursor.getColumnIndex("link")));
                item.setComment(cursor.getString(cursor.getColumnIndex("comment")));
                item.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                item.setCategory(cursor.getString(cursor.getColumnIndex("category")));
                item.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                item.setFavorite(cursor.getInt(cursor.getColumnIndex("is_user_favorite")) == 1);
                item.setRead(cursor.getInt(cursor.getColumnIndex("is_read")) == 1);
                out.add(item);
            }
        } catch (Exception ex) {
            DebugLog.error(ctx.getString(AppResources.StringRes.config_log_tag), "error loading timeline", ex);
        } finally {
            if (cursor != null) cursor.close();
        }
        return out;
    }

    /**
     * Inserts each item with all its columns through itemToValues. There is no transaction, so the
     * first failing insertOrThrow stops the loop and is logged, rows already inserted stay, and
     * the return value is how many went in before the failure.
     */
    public synchronized static int insertNewsItems(String tag, SQLiteDatabase db, Collection<NewsItem> news) {
        int count = 0;
        try {
            for (NewsItem item : news) {
                db.insertOrThrow("newsfeeds", null, itemToValues(item));
                count++;
            }
        } catch (Exception ex) {
            DebugLog.error(tag, "error saving news item", ex);
        }
        return count;
    }

    /**
     * Returns how many new entries were inserted under newsKey, or 0 when an error happens before
     * the first insert.
     */
    public synchronized static int saveEntries(
            Context ctx, String tag, String newsKey, int daysToKeep, Collection<FeedItem> entries){
        int count = 0;
        SQLiteDatabase db = null;
        try {
            String logTag = ctx.getString(AppResources.StringRes.config_log_tag);
            db = new ProxyDatabaseHelper(ctx, logTag, "newsfeeds", null, 3).getWritableDatabase();
            // delete old news and see if there are messages with the same id
            deleteOlderThan(db, daysToKeep);
            // Because pruning runs first, guids whose rows were just deleted are not in the set,
            // so an old entry still present in the feed is inserted again.
            Cursor cursor = db.rawQuery("select guid from newsfeeds where news_key = ?", new String []{newsKey});
            Set<String> previews = new HashSet<String>();
            while(cursor.moveToNext()){
                previews.add(cursor.getString(0));
            }
            cursor.close();
            for(FeedItem entry:entries){
                // Duplicates are detected per newsKey only, by comparing getGuid() with the
                // stored guid column, which entryToValues fills from getGuid().
                if (!previews.contains(entry.getGuid())){
                    // The previews set is not updated inside the loop, so two entries that share a
                    // guid in one call are both attempted.
                    db.insertOrThrow("newsfeeds", null, entryToValues(entry, newsKey));
                    count++;
                }
            }
        } catch (Exception ex){
            // A failure partway through the loop leaves the earlier inserts in place, and count
            // then covers only those.
            DebugLog.error(tag, "error saving newsfeed", ex);
        } finally {
            if (db != null) db.close();
        }
        return count;
    }

    /**
     * Counts rows with is_read = 0 for newsKey. A count query returns a single row, which is why
     * one moveToNext is enough, and any error is logged and yields 0.
     */
    public synchronized static int countUnread(Context ctx, String tag, String newsKey){
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            String logTag = ctx.getString(AppResources.StringRes.config_log_tag);
            db = new ProxyDatabaseHelper(ctx, logTag, "newsfeeds", null, 3).getReadableDatabase();
            cursor = db.rawQuery("select count(guid) as count from newsfeeds where is_read = 0 and news_key = ? ",
                    new String[]{newsKey});
            cursor.moveToNext();
            count = cursor.getInt(0);
            DebugLog.debug(tag, "unread count for " + newsKey + " is " + count);
        } catch (Exception ex){
            DebugLog.error(tag, "error updating newsfeed", ex);
            count = 0;
        } finally {
            if (cursor!=null){
                cursor.close();
            }
            if (db != null) db.close();
        }
        return count;
    }

    /**
     * Matches rows by guid alone, so a guid stored under several news keys has every one of its
     * rows updated. Only the two flags from statusToValues are written. The helper gets tag here
     * rather than the configured log tag that the other methods pass.
     */
    public synchronized static void updateNewsItems(Context ctx, String tag, Collection<NewsItem> newsItems) {
        SQLiteDatabase db = null;
        try {
            db = new ProxyDatabaseHelper(ctx, tag, "newsfeeds", null, 3).getWritableDatabase();
            for(NewsItem item:newsItems) {
                db.update("newsfeeds", statusToValues(item), "guid = ?", new String[]{item.getGuid()});
            }
        } catch (Exception ex) {
            DebugLog.error(tag, "error updating newsfeed", ex);
        } finally {
            if (db != null) db.close();
        }
    }

    /**
     * Deletes rows whose pub_date_unix is earlier than now minus daysToKeep days. DAY_IN_MILLIS is
     * a long, so the product is computed in long: daysToKeep 7 gives 604,800,000 ms, and 0 removes
     * everything published before now.
     */
    private synchronized static void deleteOlderThan(SQLiteDatabase db, int daysToKeep){
        long cutoff = System.currentTimeMillis() - daysToKeep * DateUtils.DAY_IN_MILLIS;
        db.execSQL("delete from newsfeeds where pub_date_unix < ?",
                new String[]{Long.toString(cutoff)});
    }

    /**
     * The guid column receives getGuid(), the key saveEntries deduplicates on. image_url,
     * is_user_favorite and is_read are not set here.
     */
    protected static ContentValues entryToValues(FeedItem entry, String newsKey) {
        ContentValues values = new ContentValues();
        values.put("guid", entry.getGuid());
        // Stores getTime() of the entry's date, the millisecond scale that deleteOlderThan
        // compares against.
        values.put("pub_date_unix", entry.getPubDate().getTime());
        values.put("author", entry.getGuid());
        values.put("title", entry.getTitle());
        values.put("link", entry.getLink());
        values.put("comment", entry.getComments());
        values.put("category", entry.getCategory());
        values.put("description", entry.getDescription());
        values.put("news_key", newsKey);
        return values;
    }

    /**
     * Writes every column, including news_key and both flags as 1 or 0, which is the reverse of
     * the mapping in the load methods.
     */
    protected static ContentValues itemToValues(NewsItem item) {
        ContentValues values = new ContentValues();
        values.put("guid", item.getGuid());
        values.put("pub_date_unix", item.getPubDate());
        values.put("author", item.getAuthor());
        values.put("title", item.getTitle());
        values.put("link", item.getLink());
        values.put("comment", item.getComment());
        values.put("category", item.getCategory());
        values.put("description", item.getDescription());
        values.put("news_key", item.getNewsKey());
        values.put("image_url", item.getImageUrl());
        values.put("is_user_favorite", item.isFavorite()  ? 1 : 0);
        values.put("is_read", item.isRead() ? 1 : 0);
        return values;
    }

    /**
     * Holds only the two flag columns, so an update with these values leaves all other columns
     * unchanged.
     */
    protected static ContentValues statusToValues(NewsItem item) {
        ContentValues values = new ContentValues();
        values.put("is_user_favorite", item.isFavorite()  ? 1 : 0);
        values.put("is_read", item.isRead() ? 1 : 0);
        return values;
    }

}
