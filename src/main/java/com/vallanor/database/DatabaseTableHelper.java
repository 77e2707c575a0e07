/*
 * Keeps each table of a fixed set in its own SQLite file, named after the table, and supplies the
 * statement that builds it. The platform calls onCreate when the file is new and onUpgrade when
 * the stored version is below the one passed in. Both run the same CREATE TABLE IF NOT EXISTS
 * statement, so an existing table and its rows are left as they are.
 */
package com.vallanor.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens one database file per table, named after the table, at the version its store asks for.
 * onCreate makes the table; the base onUpgrade only creates the table when it is missing, so the
 * subclass migrations find their rows in place.
 */
public class DatabaseTableHelper extends SQLiteOpenHelper {
    private final String logTag;
    private final String tableName;

    public DatabaseTableHelper(Context context, String logTag, String tableName,
                               SQLiteDatabase.CursorFactory factory, int version) {
        // The table name doubles as the database file name, so two helpers for the same table open
        // the same file.
        super(context, tableName, factory, version);
        this.logTag = logTag;
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Picks the statement by exact, case-sensitive table name. Any name outside the six listed
     * throws IllegalArgumentException before createTable runs, so that exception is not caught and
     * onCreate and onUpgrade fail for such a helper.
     */
    public String getCreateStatement() {
        if (tableName.equals("feeditems")) {
            // guid is the primary key here, so two rows cannot share a guid; newsfeeds and proxy
            // declare no key and accept duplicate rows.
            return "CREATE TABLE IF NOT EXISTS feeditems (guid TEXT PRIMARY KEY, pub_date_unix INTEGER,"
                    + " title TEXT, link TEXT, comment TEXT, description TEXT, media_url TEXT,"
                    + " media_size INTEGER, media_type TEXT, itunes_summary TEXT, itunes_duration INTEGER,"
                    + " playback_position INTEGER, exhausted INTEGER, feed_tag TEXT)";
        } else if (tableName.equals("proxy")) {
            return "CREATE TABLE IF NOT EXISTS proxy (host TEXT, port INTEGER)";
        } else if (tableName.equals("newsfeeds")) {
            // The DEFAULT 0 flags mean rows inserted without is_user_favorite or is_read start at
            // 0.
            return "CREATE TABLE IF NOT EXISTS newsfeeds (guid TEXT, pub_date_unix INTEGER, author TEXT,"
                    + " title TEXT, link TEXT, comment TEXT, description TEXT, category TEXT, image_url TEXT,"
                    + " news_key TEXT, is_user_favorite INTEGER DEFAULT 0, is_read INTEGER DEFAULT 0)";
        } else if (tableName.equals("twitter_status")) {
            return "CREATE TABLE IF NOT EXISTS twitter_status (_id TEXT PRIMARY KEY, posted_at_time_unix INTEGER,"
                    + " tweet TEXT, retweet_count INTEGER, favorite_count INTEGER, author_image_url TEXT,"
                    + " replied_to_user TEXT, replied_to_tweet TEXT, replied_to_user_url TEXT,"
                    + " mark_user_favorite INTEGER DEFAULT 0, is_read INTEGER DEFAULT 0)";
        } else if (tableName.equals("facebook_status")) {
            return "CREATE TABLE IF NOT EXISTS facebook_status (_id TEXT PRIMARY KEY, icon TEXT, link TEXT,"
                    + " caption TEXT, type TEXT, status_type TEXT, updated_time INTEGER, created_time INTEGER,"
                    + " picture TEXT, message TEXT, description TEXT, name TEXT,"
                    + " mark_user_favorite INTEGER DEFAULT 0, is_read INTEGER DEFAULT 0)";
        } else if (tableName.equals("youtube_items")) {
            // In SQLite an INTEGER PRIMARY KEY is the rowid, so _id is assigned when an insert
            // leaves it out; the other tables key on TEXT ids the caller must supply.
            return "CREATE TABLE IF NOT EXISTS youtube_items (_id INTEGER PRIMARY KEY, posted_at_time_unix INTEGER,"
                    + " title TEXT, description TEXT, youtube_id TEXT, youtube_url TEXT, youtube_duration INTEGER,"
                    + " youtube_thumburl_large TEXT, youtube_thumburl_small TEXT,"
                    + " mark_user_favorite INTEGER DEFAULT 0, is_read INTEGER DEFAULT 0)";
        }
        throw new IllegalArgumentException("no table " + tableName);
    }

    public boolean createTable(String sql, SQLiteDatabase db) {
        try {
            db.execSQL(sql);
            return true;
        } catch (SQLException e) {
            Log.e(logTag, "failure creating table " + tableName, e);
            return false;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(getCreateStatement(), db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTable(getCreateStatement(), db);
    }
}
