/*
 * Creates the SQLite table that holds debug log rows. SQLiteOpenHelper calls onCreate for a new
 * database and onUpgrade when the version rises, and both run the same create statement.
 */
package com.dranerex.kitchensink.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper for the kitchensink debug log: makes the table debug_log(log_time, log_tag,
 * log_data) that DebugLog writes to.
 */
public class BaseDatabaseHelper extends SQLiteOpenHelper {

    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                              int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS debug_log (log_time INTEGER, log_tag TEXT, log_data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops nothing: IF NOT EXISTS leaves an existing debug_log table and its rows
        // as they are, so a changed column list would not reach an existing database.
        onCreate(db);
    }
}
