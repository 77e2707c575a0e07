/*
 * Stores proxy host and port pairs in a "proxy" table. Every call opens a fresh helper and
 * database connection and closes it in finally. The public methods are static synchronized on the
 * class, so calls from different threads run one at a time. Reads, clears and deletes log and
 * swallow exceptions, while saveProxies lets them propagate after closing.
 */
package com.vallanor.android.feed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.vallanor.android.audio.shoutcast.ShoutcastHttpServer.Proxy;
import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.dc.R;

import java.util.ArrayList;
import java.util.List;

public class ProxyDatabase {

    /**
     * Appends one row per proxy and does not remove existing rows; an empty list leaves the table
     * unchanged.
     */
    public synchronized static void saveProxies(final Context context, final List<Proxy> proxies) {
        SQLiteDatabase db = null;
        try {
            // Version 1 is passed, and no branch of ProxyDatabaseHelper.onUpgrade matches the
            // "proxy" table name.
            db = new ProxyDatabaseHelper(
                    context,
                    context.getString(R.string.config_log_tag),
                    "proxy",
                    null, 1)
                    .getWritableDatabase();

            for (Proxy proxy : proxies) {
                // SQLiteDatabase.insert returns -1 on a failed row instead of throwing; that
                // result is not checked, so the loop goes on.
                db.insert("proxy",
                        null, toContentValues(proxy));
            }
        } finally {
            // Runs even when an exception leaves the method, so the connection is released before
            // the exception reaches the caller.
            if (db != null) db.close();
        }
    }

    /**
     * Writes the "host" and "port" columns that readProxy reads back by the same names.
     */
    private static ContentValues toContentValues(Proxy proxy) {
        ContentValues values = new ContentValues();
        values.put("host", proxy.proxyHost);
        values.put("port", proxy.proxyPort);
        return values;
    }

    public synchronized static List<Proxy> getProxies(final Context context) {
        // Returned empty when the table has no rows or opening fails.
        List<Proxy> proxies = new ArrayList<Proxy>();

        String theLogTag = context.getString(R.string.config_log_tag);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = new ProxyDatabaseHelper(
                    context,
                    theLogTag,
                    "proxy",
                    null, 1).getReadableDatabase();

            // Selects every column, so readProxy finds its two columns by name rather than by
            // position.
            cursor = db.rawQuery("select * from proxy", null);

            while (cursor.moveToNext()) {
                proxies.add(readProxy(cursor));
            }
        } catch (Exception ex) {
            // Proxies read before the failure stay in the returned list.
            DebugLog.error(theLogTag, "Error opening proxy database", ex);
        } finally {
            // The cursor is closed before the database it reads from.
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return proxies;
    }

    protected static Proxy readProxy(Cursor cursor) {
        Proxy proxy = new Proxy();
        proxy.proxyHost = cursor.getString(cursor.getColumnIndex("host"));
        proxy.proxyPort = cursor.getInt(cursor.getColumnIndex("port"));
        return proxy;
    }

    public synchronized static void clearProxies(Context context) {
        final String theLogTag = context.getString(R.string.config_log_tag);
        SQLiteDatabase db = null;
        try {
            db = new ProxyDatabaseHelper(context, theLogTag, "proxy", null, 1).getWritableDatabase();
            // Deletes every row but keeps the table itself.
            db.execSQL("delete from proxy");
        } catch (Exception ex) {
            DebugLog.error(theLogTag, "Error wiping the proxy table", ex);
        } finally {
            if (db != null) db.close();
        }
    }

    public static synchronized void deleteProxy(Context context, String proxyHost, int proxyPort) {
        // A null or empty host returns before any database is opened.
        if (TextUtils.isEmpty(proxyHost)) return;

        final String theLogTag = context.getString(R.string.config_log_tag);
        SQLiteDatabase db = null;
        try {
            db = new ProxyDatabaseHelper(context, theLogTag, "proxy", null, 1).getWritableDatabase();
            // Both selection arguments are strings, so a port such as 8080 is passed as "8080". rv
            // is the number of rows removed, or 0 when none matched.
            int rv = db.delete("proxy",
                    "host = ? AND port = ?", new String[]{proxyHost, Integer.toString(proxyPort)});

            DebugLog.debug(theLogTag, "Deleting bad proxy: " +  proxyHost + ":" + proxyPort + " rv: " + rv);
        } catch (Exception ex) {
            DebugLog.error(theLogTag, "Error deleting proxy from the proxy table", ex);
        } finally {
            if (db != null) db.close();
        }
    }

}
