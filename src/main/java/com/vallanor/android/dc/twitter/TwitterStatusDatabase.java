/*
 * Stores tweets in the SQLite table twitter_status, opened through ProxyDatabaseHelper with
 * version 2. loadTimeline reads every row back into TwitterStatus objects. saveTimeline first
 * deletes rows older than 56 days and then inserts only statuses whose id is not already stored.
 * Each call opens its own database and closes it before returning.
 */
package com.vallanor.android.dc.twitter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.dc.AppResources;
import com.vallanor.android.feed.ProxyDatabaseHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TwitterStatusDatabase {

    /**
     * Returns rows in the order the query yields them, unsorted. On error it logs and returns
     * whatever was read before the failure, possibly an empty list.
     */
    public static List<TwitterStatus> loadTimeline(Context context) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<TwitterStatus> timeline = new ArrayList<TwitterStatus>();
        try {
            db = new ProxyDatabaseHelper(context, context.getString(AppResources.StringRes.config_log_tag),
                    "twitter_status", null, 2).getWritableDatabase();
            cursor = db.rawQuery("select * from twitter_status", null);
            if (cursor.getCount() == 0) {
                // Returning from inside try still runs finally, so the cursor and database are
                // closed.
                return timeline;
            }

            while (cursor.moveToNext()) {
                TwitterStatus status = new TwitterStatus();
                status.setId(cursor.getString(cursor.getColumnIndex("_id")));
                status.setPostedAtTime(cursor.getLong(cursor.getColumnIndex("posted_at_time_unix")));
                status.setTweet(cursor.getString(cursor.getColumnIndex("tweet")));
                status.setRetweetCount(cursor.getInt(cursor.getColumnIndex("retweet_count")));
                status.setFavoriteCount(cursor.getInt(cursor.getColumnIndex("favorite_count")));
                status.setAuthorImageUrl(cursor.getString(cursor.getColumnIndex("author_image_url")));
                status.setRepliedToUser(cursor.getString(cursor.getColumnIndex("replied_to_user")));
                status.setRepliedToTweet(cursor.getString(cursor.getColumnIndex("replied_to_tweet")));
                status.setRepliedToUserUrl(cursor.getString(cursor.getColumnIndex("replied_to_user_url")));
                // Reads back the 1/0 encoding written by toContentValues.
                status.setMarkUserFavorite(cursor.getInt(cursor.getColumnIndex("mark_user_favorite")) == 1);
                status.setRead(cursor.getInt(cursor.getColumnIndex("is_read")) == 1);
                timeline.add(status);
            }
        } catch (Exception e) {
            DebugLog.error(context.getString(AppResources.StringRes.config_log_tag), "error loading timeline", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }
        }

        return timeline;
    }

    /**
     * Returns the number of rows actually inserted, which leaves out statuses already present.
     */
    public static int saveTimeline(Context context, Collection<TwitterStatus> statuses) {
        int inserted = 0;
        SQLiteDatabase db = null;
        try {
            db = new ProxyDatabaseHelper(context,
                    context.getString(AppResources.StringRes.config_log_tag),
                    "twitter_status",
                    null,
                    2).getWritableDatabase();
            // Pruning runs before the id scan, so the id set reflects only rows that survive
            // pruning.
            deleteOldStatuses(db);

            Cursor c = db.rawQuery("select _id from twitter_status", null);
            // The set of stored ids is the only duplicate check; it is built once and is not
            // updated as rows are inserted below.
            Set<String> ids = new HashSet<String>();
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
            c.close();

            for (TwitterStatus status : statuses) {
                if (ids.contains(status.getId())) {
                    continue; // db already contains this status
                }

                // An exception here ends the loop and is logged; the method then returns the count
                // of rows inserted before the failure.
                db.insertOrThrow("twitter_status", null, toContentValues(status));
                inserted++;
            }
        } catch (Exception e) {
            DebugLog.error(context.getString(AppResources.StringRes.config_log_tag), "error saving timeline", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return inserted;
    }

    private static void deleteOldStatuses(SQLiteDatabase db) {
        // delete old items
        final long FIFTY_SIX_DAYS = 4838400000L; // 56 * 24 * 60 * 60 * 1000
        // The cutoff is now minus 56 days in milliseconds. For example, now = 5,000,000,000 gives
        // a cutoff of 161,600,000, and every row posted earlier than that is deleted.
        db.execSQL("delete from twitter_status where posted_at_time_unix < ?",
                new String[]{ Long.toString(System.currentTimeMillis() - FIFTY_SIX_DAYS) });
    }

    /**
     * Column names and the 1/0 boolean encoding must match what loadTimeline reads back.
     */
    protected static ContentValues toContentValues(TwitterStatus status) {
        ContentValues cv = new ContentValues();
        cv.put("_id", status.getId());
        cv.put("posted_at_time_unix", status.getPostedAtTime());
        cv.put("tweet", status.getTweet());
        cv.put("retweet_count", status.getRetweetCount());
        cv.put("favorite_count", status.getFavoriteCount());
        cv.put("author_image_url", status.getAuthorImageUrl());
        cv.put("replied_to_user", status.getRepliedToUser());
        cv.put("replied_to_tweet", status.getRepliedToTweet());
        cv.put("replied_to_user_url", status.getRepliedToUserUrl());
        cv.put("mark_user_favorite", status.isMarkUserFavorite() ? 1 : 0);
        cv.put("is_read", status.isRead() ? 1 : 0);
        return cv;
    }
}
