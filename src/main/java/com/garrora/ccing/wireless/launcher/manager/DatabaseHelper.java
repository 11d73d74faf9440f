/*
 * Opens or creates the AppInfo.db file at schema version 1 and builds the app table when the file
 * is first created.
 */
package com.garrora.ccing.wireless.launcher.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "AppInfo.db";
    public static final int DATAVASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATAVASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DataBases.CreateDB._CREATE);
    }

    /**
     * Empty, so raising the version number would leave an existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
