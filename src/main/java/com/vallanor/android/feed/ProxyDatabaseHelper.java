/*
 * Extends the inherited upgrade with migrations chosen by table name and the old and new versions.
 * twitter_status and newsfeeds are rebuilt by dropping the table and recreating it from
 * getCreateStatement inside a transaction. For newsfeeds, all rows are loaded first and inserted
 * back afterwards. feeditems gains a feed_tag column filled with a configured feed key. The stored
 * Context supplies string resources and is passed to NewsItemStore while migrating.
 */
package com.vallanor.android.feed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.dc.R;
import com.vallanor.android.dc.newsfeed.NewsItem;
import com.vallanor.android.dc.newsfeed.NewsItemStore;
import com.vallanor.database.DatabaseTableHelper;

import java.util.List;

public class ProxyDatabaseHelper extends DatabaseTableHelper {
    private final String logTag;
    /**
     * Kept so migrations can load string resources and pass a Context to NewsItemStore.loadAll.
     */
    private final Context appContext;

    public ProxyDatabaseHelper(final Context context, final String logTag, final String tableName,
                               final SQLiteDatabase.CursorFactory factory, final int version) {
        super(context, logTag, tableName, factory, version);
        this.logTag = logTag;
        this.appContext = context;
    }

    @Override
    public void onUpgrade(final SQLiteDatabase database, int oldVersion, int newVersion) {
        // The inherited upgrade runs before any of the table-specific branches below.
        super.onUpgrade(database, oldVersion, newVersion);
        // Only an upgrade from exactly 1 to 2 matches; the old rows are dropped and not copied
        // back.
        if (getTableName().equals("twitter_status") && oldVersion == 1 && newVersion == 2) {
            database.execSQL("DROP TABLE IF EXISTS " + getTableName());
            String createStatement = getCreateStatement();
            // The transaction covers only the create; the DROP above has already run outside it.
            database.beginTransaction();
            try {
                // Marked successful only when createTable returns true; otherwise endTransaction
                // rolls back the create.
                if (createTable(createStatement, database)) {
                    database.setTransactionSuccessful();
                }
            } finally {
                database.endTransaction();
            }
            DebugLog.debug(logTag, "upgrading twitter_status from ver 1 to ver 2");
        }

        // Matches any target of 2 or more. For example, 1→3 takes this branch, while the 2→3
        // branch below needs oldVersion 2.
        if (getTableName().equals("newsfeeds") && oldVersion == 1 && newVersion >= 2) {
            // Rows are loaded before the drop so they can be written into the recreated table.
            List<NewsItem> newsItems = NewsItemStore.loadAll(appContext, database);
            database.execSQL("DROP TABLE IF EXISTS " + getTableName());
            String createStatement = getCreateStatement();
            database.beginTransaction();
            try {
                if (createTable(createStatement, database)) {
                    database.setTransactionSuccessful();
                }
            } finally {
                database.endTransaction();
            }
            // Reinsertion happens after the transaction has ended, using the configured log tag.
            NewsItemStore.insertNewsItems(appContext.getString(R.string.config_log_tag), database, newsItems);
            DebugLog.debug(logTag, "upgrading newsfeeds from ver 1 to ver " + newVersion);
        }

        // Runs for any old version when the target is 4; the column check makes a repeated run
        // leave the table as it is.
        if (getTableName().equals("feeditems") && newVersion == 4) {
            try {
                // Returning here ends onUpgrade; the remaining branch matches only newsfeeds, so
                // nothing else is skipped for feeditems.
                if (hasFeedTagColumn(database, logTag)) return;

                database.execSQL("ALTER TABLE " + getTableName()
                        + " ADD COLUMN " + "feed_tag" + " text");

                ContentValues values = new ContentValues();
                values.put("feed_tag", appContext.getString(R.string.config_podcast_feed_1_key));

                // A null where clause updates every existing row, so all current feed items get
                // the first podcast feed key.
                database.update("feeditems", values, null, null);
            } catch (SQLException ex) {
                DebugLog.error(logTag, "failure updating feeditems db to " + newVersion);
            }
        }

        // Only an upgrade from exactly 2 to 3 matches, with the same load, rebuild and reinsert
        // steps as the branch above.
        if (getTableName().equals("newsfeeds") && oldVersion == 2 && newVersion == 3) {
            List<NewsItem> newsItems = NewsItemStore.loadAll(appContext, database);
            database.execSQL("DROP TABLE IF EXISTS " + getTableName());
            String createStatement = getCreateStatement();
            database.beginTransaction();
            try {
                if (createTable(createStatement, database)) {
                    database.setTransactionSuccessful();
                }
            } finally {
                database.endTransaction();
            }
            NewsItemStore.insertNewsItems(appContext.getString(R.string.config_log_tag), database, newsItems);
            DebugLog.debug(logTag, "upgrading newsfeeds from ver 2 to ver 3");

        }

    }

    private static boolean hasFeedTagColumn(SQLiteDatabase db, String logTag) {
        Cursor cursor = null;
        boolean feedTagColumnExists = false;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + "feeditems" + ")", null );
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                if (name.equals("feed_tag")) feedTagColumnExists = true;
            }
        } catch (Exception ex) {
            // On any error the method returns false, so the caller goes on to try the ALTER.
            DebugLog.error(logTag, "Error looking for feed_tag column", ex);
        } finally {
            if (cursor != null) cursor.close();
        }
        return feedTagColumnExists;

    }
}
