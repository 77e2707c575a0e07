/*
 * Stores fetched Facebook statuses in the SQLite table facebook_status and reads them back. Each
 * method opens its own database through ProxyDatabaseHelper and closes it before returning. Saving
 * first deletes rows created more than eight weeks ago. It then inserts only statuses whose _id is
 * not already stored, so existing rows are never updated. Booleans are written as 1 or 0 and read
 * back as true only for 1. Failures are logged rather than thrown, so callers always get a list or
 * a count back.
 */
package com.vallanor.android.dc.facebook;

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

public class StatusDatabase {

    /**
     * Returns rows in the order the query yields them, with no sorting. StatusAdapter sorts them
     * afterwards.
     */
    public static List<FacebookStatus> loadStatuses(Context context) {
        SQLiteDatabase db = null;
        List<FacebookStatus> statuses = new ArrayList<FacebookStatus>();
        Cursor c = null;
        try {
            db = new ProxyDatabaseHelper(
                    context,
                    context.getString(AppResources.StringRes.config_log_tag),
                    "facebook_status",
                    null,
                    1).getWritableDatabase();

            // Columns are read by name with getColumnIndex, so this depends on the table having
            // every column listed below.
            c = db.rawQuery("select * from facebook_status", null);
            // An empty table returns the empty list early. The finally block still closes the
            // cursor and the database.
            if (c.getCount() == 0) return statuses;
            while (c.moveToNext()) {
                FacebookStatus s = new FacebookStatus();
                s.setId(c.getString(c.getColumnIndex("_id")));
                s.setIcon(c.getString(c.getColumnIndex("icon")));
                s.setLink(c.getString (c.getColumnIndex("link")));
                s.setCaption(c.getString (c.getColumnIndex("caption")));
                s.setType(c.getString (c.getColumnIndex("type")));
                s.setUpdatedTime(c.getLong (c.getColumnIndex("updated_time")));
                s.setCreatedTime (c.getLong(c.getColumnIndex("created_time")));
                s.setPicture(c.getString (c.getColumnIndex("picture")));
                s.setMessage(c.getString (c.getColumnIndex("message")));
                s.setStatusType(c.getString (c.getColumnIndex("status_type")));
                s.setDescription(c.getString (c.getColumnIndex("description")));
                s.setName (c.getString (c.getColumnIndex("name")));
                // Any stored value other than 1, including 0, counts as false.
                s.setFavorite (c.getInt(c.getColumnIndex("mark_user_favorite")) == 1);
                s.setRead(c.getInt (c.getColumnIndex("is_read")) == 1);
                statuses.add(s);
            }
        } catch (Exception e) {
            // On failure the statuses already read stay in the returned list, so a partial list
            // can come back instead of an empty one.
            DebugLog.error(context.getString(AppResources.StringRes.config_log_tag),
                    "error loading facebook statuses", e);
        } finally {
            if (null != c) c.close();
            if (null != db) db.close();
        }

        return statuses;
    }

    /**
     * Prunes old statuses, then inserts the given ones that are not stored yet.
     * Returns the number of inserted statuses.
     */
    public static int saveStatuses(Context context, Collection<FacebookStatus> statuses) {
        SQLiteDatabase db = null;
        int inserted = 0;
        try {
            db = new ProxyDatabaseHelper(
                    context,
                    context.getString(AppResources.StringRes.config_log_tag),
                    "facebook_status",
                    null,
                    1).getWritableDatabase();

            // Expired rows are deleted before the stored ids are read. A passed-in status older
            // than the cutoff whose row was just removed is therefore inserted again.
            deleteExpired (db);
            Cursor c = db.rawQuery ("select _id from facebook_status", null);
            Set<String> saved = new HashSet<String>();
            while (c.moveToNext()) {
                // The stored _id values are collected once, up front. They are not updated as rows
                // are inserted in the loop below.
                saved.add(c.getString(0));
            }
            c.close();

            for (FacebookStatus status : statuses) {
                // Statuses already stored are skipped, so changed fields on a refetched status are
                // not written back.
                if (!saved.contains(status.getId())) {
                    db.insertOrThrow(
                            "facebook_status",
                            null,
                            StatusDatabase.toContentValues(status));
                    // No transaction wraps the inserts. If one throws, the rows inserted before it
                    // stay, and the returned count reflects only those.
                    inserted++;
                }
            }
        } catch (Exception e) {
            DebugLog.error(context.getString(AppResources.StringRes.config_log_tag), "error saving timeline", e);
        } finally {
            if (null != db) db.close();
        }
        return inserted;
    }

    /**
     * The cutoff is compared against created_time, so created_time must be stored in epoch
     * milliseconds. The constant is 56 days times 86,400,000 ms. For example, with a current time
     * of 5,000,000,000 the cutoff is 161,600,000.
     */
    private static void deleteExpired(SQLiteDatabase db) {
        // delete all created more than 8 weeks ago
        long expire = System.currentTimeMillis() - 4838400000L;
        db.execSQL("delete from facebook_status where created_time < ?",
                new String[] { Long.toString(expire) });
    }

    /**
     * Column names and the 1/0 encoding of the two flags must match what loadStatuses reads.
     */
    protected static ContentValues toContentValues(FacebookStatus status) {
        ContentValues values = new ContentValues();
        values.put("_id", status.getId());
        values.put("icon", status.getIcon());
        values.put("link", status.getLink());
        values.put("caption", status.getCaption());
        values.put("type", status.getType());
        values.put("status_type", status.getStatusType());
        values.put("updated_time", status.getUpdatedTime());
        values.put("created_time", status.getCreatedTime());
        values.put("picture", status.getPicture());
        values.put("message", status.getMessage());
        values.put("description", status.getDescription());
        values.put("name", status.getName());
        values.put("mark_user_favorite", status.isFavorite() ? 1 : 0);
        values.put("is_read", status.isRead() ? 1 : 0);
        return values;
    }
}
