/*
 * Static debug logger: log and its logError/logDebug wrappers append every message, with any stack
 * trace, to a SQLite table, and echo to logcat only when enabled is true. openDatabase must run
 * first; until then messages only produce a logcat warning and are not stored. broadcastLog sends
 * the same fields in an explicit intent to LogReceiver, which hands them back to log. The single
 * static database handle is shared by all callers, and openDatabase and writeToDatabase
 * synchronize on the class.
 */
package com.dranerex.kitchensink.diagnostics;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dranerex.kitchensink.database.BaseDatabaseHelper;
import com.dranerex.kitchensink.receiver.LogReceiver;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DebugLog {
    /**
     * Null until openDatabase succeeds; it is never reset to null afterwards, only checked for
     * being open.
     */
    private static SQLiteDatabase database;
    // Logcat output is off; messages still go to the database.
    private static boolean enabled = false;

    /**
     * Opens only when there is no handle or the old one is closed, so repeated calls, such as the
     * one in each FetchAlbumArtTask constructor, reuse it. On failure the error goes to logcat and
     * the field keeps its previous value, so log then warns or skips the write.
     */
    public static synchronized void openDatabase(Context context) {
        if (database == null || !database.isOpen()) {
            try {
                // The helper gets the application context rather than the caller's, and schema
                // version 1.
                database = new DebugLogOpenHelper(context.getApplicationContext(), "debug_log",
                        null, 1).getWritableDatabase();
                database.enableWriteAheadLogging();
            } catch (Exception e) {
                Log.e("RBAKitchenSink", "Failure opening debug log database", e);
            }
        }
    }

    public static void broadcastLog(Context context, int type, String tag, String message,
                                    Throwable e) {
        Intent intent = new Intent();
        intent.putExtra("key_log_type", type);
        intent.putExtra("key_log_tag", tag);
        intent.putExtra("key_log_message", message);
        intent.putExtra("key_log_throwable", e);
        // An explicit component, so the broadcast targets the LogReceiver class rather than any
        // receiver matching an action.
        intent.setComponent(new ComponentName(context, LogReceiver.class.getCanonicalName()));

        context.sendBroadcast(intent);
    }

    public static void broadcastLog(Context context, int type, String tag, String message) {
        broadcastLog(context, type, tag, message, null);
    }

    /**
     * Throws if openDatabase never succeeded, and silently drops the message if the handle was
     * closed; an insert failure is caught below.
     */
    private static synchronized void writeToDatabase(String tag, String message) {
        if (database == null) {
            throw new RuntimeException("Attempt to write to an un-initalized logger");
        }

        if (!database.isOpen()) {
            return;
        }

        try {
            ContentValues values = new ContentValues();
            // Stored in seconds, not milliseconds: 1,700,000,123,456 ms becomes 1,700,000,123.
            values.put("log_time", (int) (System.currentTimeMillis() / 1000));
            values.put("log_tag", tag);
            values.put("log_data", message);

            database.insertOrThrow("debug_log", null, values);
        } catch (SQLException e) {
            // The message is dropped; only the failure goes to logcat.
            Log.e("RBAKitchenSink", "error writing to db log", e);
        }
    }

    /**
     * Type 0 is error, 1 debug, 2 verbose and 3 info; any other value is still stored but skips
     * logcat. Returns logcat's result, or 0 when logcat is off or the type is unknown.
     */
    public static int log(int type, String tag, String message, Throwable extra) {
        String data = null;
        if (extra != null) {
            data = stackTraceToString(extra);
        }

        // The database step comes before the level switch, so storage depends on neither enabled
        // nor type.
        if (database == null) {
            Log.w("RBAKitchenSink", "Warning, attempt to log on uninitialized logger: " + message);
        } else {
            writeToDatabase(tag, (extra == null) ? message : message + " : " + data);
        }

        int retVal = 0;

        switch (type) {
            case 0:
                if (enabled) {
                    if (extra == null) {
                        retVal = Log.e(tag, message);
                    } else {
                        retVal = Log.e(tag, message + " : " + data);
                    }
                }
                break;

            case 1:
                if (enabled) {
                    if (extra == null) {
                        retVal = Log.d(tag, message);
                    } else {
                        retVal = Log.d(tag, message + " : " + data);
                    }
                }

                break;

            case 2:
                if (enabled) {
                    if (extra == null) {
                        retVal = Log.v(tag, message);
                    } else {
                        retVal = Log.v(tag, message + " : " + data);
                    }
                }

                break;

            case 3:
                if (enabled) {
                    if (extra == null) {
                        retVal = Log.i(tag, message);
                    } else {
                        retVal = Log.i(tag, message + " : " + data);
                    }
                }

                break;
        }

        return retVal;
    }

    public static int logError(String tag, String message) {
        return log(0, tag, message, null);
    }

    public static int logError(String tag, String message, Throwable extra) {
        return log(0, tag, message, extra);
    }

    public static int logDebug(String tag, String message) {
        return log(1, tag, message, null);
    }

    public static int logDebug(String tag, String message, Throwable extra) {
        return log(1, tag, message, extra);
    }

    public static String stackTraceToString(Throwable dataIn) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        dataIn.printStackTrace(pw);
        return sw.toString();
    }

    static class DebugLogOpenHelper extends BaseDatabaseHelper {
        public DebugLogOpenHelper(Context context, String name,
                                  SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            super.onUpgrade(db, oldVersion, newVersion);
        }
    }
}
