/*
 * Keeps one shared manager over a single SQLite table of app rows (name, package name, chosung
 * text and group id) with insert, delete, paged query, count and lookup calls. Callers must call
 * open before any data call. Every data method checks mDB and quietly does nothing while it is
 * null, returning null, 0 or false. Insert and single-package delete send broadcast intents so
 * receivers of those actions learn the table changed. Transaction calls are passed to the open
 * handle, so a batch of inserts can sit between beginTransaction, setTransactionSuccessful and
 * endTransaction on the same manager.
 */
package com.garrora.ccing.wireless.launcher.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.support.v4.content.LocalBroadcastManager;

import com.garrora.ccing.wireless.launcher.util.SmartBoxLog;

public class DataBaseManager {

    /**
     * Shared instance; close sets it back to null so the next getInstance builds a new manager
     * with a new helper.
     */
    private static DataBaseManager mUniqueInstance;

    /**
     * Context from the first getInstance call; contexts passed on later calls are ignored while
     * this instance lives.
     */
    private Context mContext;

    /**
     * Sent through LocalBroadcastManager after every accepted insert call, even when insert
     * returned -1.
     */
    public static final String ACTION_INSERT_COMPLETE = "com.garrora.ccing.wireless.launcher.action.insert.complete";
    /**
     * Sent after every single-package delete, both locally and as a normal broadcast, whether or
     * not a row matched.
     */
    public static final String ACTION_DELET_COMPLETE = "com.garrora.ccing.wireless.launcher.action.delete.complete";

    private DataBaseManager(Context context) {
        mContext = context;
        // Building the helper does not touch the file; it is opened or created only when open
        // calls getWritableDatabase.
        if (mDBHelper == null) {
            mDBHelper = new DatabaseHelper(context);
        }
    }

    public static DataBaseManager getInstance(Context context) {
        if (mUniqueInstance == null) {
            mUniqueInstance = new DataBaseManager(context);
        }
        return mUniqueInstance;
    }

    public interface OnInsertListene {
        void onInsertComplete();
    }

    private DatabaseHelper mDBHelper;

    public SQLiteDatabase mDB;

    /**
     * Opens the file lazily through the helper, which runs onCreate when the file is first
     * created; a call while already open keeps the same handle, and a closed handle is replaced.
     */
    public void open() {
        SmartBoxLog.i("####", "DataBaseManager]] open:: mDB :" + mDB);
        if (mDB == null) {
            mDB = mDBHelper.getWritableDatabase();
        } else {
            SmartBoxLog.i("####", "DataBaseManager]] open:: mDB OPEN = " + mDB.isOpen());
            if (!mDB.isOpen()) {
                mDB = mDBHelper.getWritableDatabase();
            }
        }
    }

    /**
     * Closes the handle and the helper and drops the singleton; afterwards get a manager from
     * getInstance again rather than calling open on this object, whose helper is gone.
     */
    public void close() {
        if (mDB != null && mDB.isOpen()) {
            mDB.close();
            mDB = null;
        }
        if (mDBHelper != null) {
            mDBHelper.close();
            mDBHelper = null;
        }
        mUniqueInstance = null;
    }

    /**
     * Keys come from DataBases.CreateDB, so they match the columns built by its create statement.
     */
    private ContentValues setContentValues(String name, String packagename, String chosung, int groupid) {
        ContentValues values = new ContentValues();
        values.put(DataBases.CreateDB.NAME, name);
        values.put(DataBases.CreateDB.PACKAGENAME, packagename);
        values.put(DataBases.CreateDB.CHOSUNG, chosung);
        values.put(DataBases.CreateDB.GROUP_ID, groupid);
        return values;
    }

    /**
     * No-op while the database is not open; Android commits on endTransaction only if
     * setTransactionSuccessful was called after begin, otherwise the work rolls back.
     */
    public void beginTransaction() {
        if (mDB != null) {
            mDB.beginTransaction();
        }
    }

    /**
     * Same as above, but the listener is told of begin, commit or rollback.
     */
    public void beginTransaction(SQLiteTransactionListener listener) {
        if (mDB != null) {
            mDB.beginTransactionWithListener(listener);
        }
    }

    public void setTransactionSuccessful() {
        if (mDB != null) {
            mDB.setTransactionSuccessful();
        }
    }

    public void endTransaction() {
        if (mDB != null) {
            mDB.endTransaction();
        }
    }

    /**
     * packagename must be non-null because equals is called on it. One fixed package name is
     * skipped entirely, with no row and no broadcast. Each call adds a row even if the package is
     * already stored, since the table has no unique key; checkApp can test for it first.
     */
    public void insertAppInfo(String name, String packagename, String chosung, int groupid) {
        if (!packagename.equals("com.lorrilia.ponincar") && mDB != null) {
            ContentValues values = setContentValues(name, packagename, chosung, groupid);
            // insert returns the new row id, or -1 on failure; the result is only logged.
            long id = mDB.insert(DataBases.CreateDB._TABLENAME, null, values);
            SmartBoxLog.i("DataBaseManager]] insertAppInfo:: id :" + id);
            Intent intent = new Intent(ACTION_INSERT_COMPLETE);
            // sendBroadcast returns true only if some local receiver is registered for this
            // action.
            boolean a = LocalBroadcastManager.getInstance(mContext.getApplicationContext())
                    .sendBroadcast(intent);
            SmartBoxLog.i("DataBaseManager]] insertAppInfo:: a :" + a);
        }
    }

    /**
     * Removes every row and, unlike delete, sends no broadcast.
     */
    public void deleteAll() {
        if (mDB != null) {
            int a = mDB.delete(DataBases.CreateDB._TABLENAME, null, null);
            SmartBoxLog.e("DataBaseManager]] deleteAll :: a = " + a);
        }
    }

    public void delete(String packageName) {
        if (mDB != null) {
            // The package name is bound as a value, so it needs no quoting; every row with that
            // exact name is removed, duplicates included.
            int a = mDB.delete(DataBases.CreateDB._TABLENAME, DataBases.CreateDB.PACKAGENAME + " = ? ",
                    new String[] {packageName});
            SmartBoxLog.e("DataBaseManager]] delete :: a = " + a);

            Intent intent = new Intent(ACTION_DELET_COMPLETE);
            boolean b = LocalBroadcastManager.getInstance(mContext.getApplicationContext())
                    .sendBroadcast(intent);
            // The same intent also goes out as a normal broadcast, reaching receivers registered
            // on a Context and not only local ones.
            mContext.sendBroadcast(intent);
            SmartBoxLog.i("DataBaseManager]] delete:: b :" + b);
        }
    }

    /**
     * Pages the table in localized name order by appending SQLite's LIMIT offset, count to the
     * ORDER BY text; for example offset 20 and limit 10 return the 21st to 30th rows. The caller
     * owns the returned cursor and must close it; null comes back while the database is not open.
     */
    public Cursor getAppInfo(int offset, int limit) {
        Cursor cursor = null;
        if (mDB != null) {
            cursor = mDB.query(
                    DataBases.CreateDB._TABLENAME,
                    new String[] {DataBases.CreateDB.NAME, DataBases.CreateDB.PACKAGENAME,
                            DataBases.CreateDB.CHOSUNG, DataBases.CreateDB.GROUP_ID},
                    null,
                    null,
                    null,
                    null,
                    DataBases.CreateDB.NAME + " COLLATE LOCALIZED ASC LIMIT " + offset + ", " + limit,
                    null
            );
            if (cursor != null) {
                SmartBoxLog.e("DataBaseManager]] select :: cursor size = " + cursor.getCount());
            }
        }
        return cursor;
    }

    /**
     * Counts by loading every package name and taking the cursor's row count; 0 when the database
     * is not open or the table is empty.
     */
    public int getAppCount() {
        int count = 0;
        if (mDB != null) {
            Cursor cursor = mDB.query(
                    DataBases.CreateDB._TABLENAME,
                    new String[] {DataBases.CreateDB.PACKAGENAME},
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );
            if (cursor != null) {
                count = cursor.getCount();
                SmartBoxLog.e("DataBaseManager]] getAppCount :: cursor size = " + cursor.getCount());
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Limit "1" lets the query stop at the first match; false for a null name, a database that is
     * not open, or no matching row.
     */
    public boolean checkApp(String packageName) {
        if (packageName != null && mDB != null) {
            Cursor cursor = mDB.query(
                    DataBases.CreateDB._TABLENAME,
                    new String[] {DataBases.CreateDB.PACKAGENAME},
                    DataBases.CreateDB.PACKAGENAME + " =  ? ",
                    new String[] {packageName},
                    null,
                    null,
                    null,
                    "1"
            );

            if (cursor != null) {
                boolean found = cursor.getCount() > 0;
                cursor.close();
                if (found) {
                    return true;
                }
            }
        }
        return false;
    }
}
