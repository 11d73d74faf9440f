// A stand-in for Android's contacts provider (authority com.android.contacts), used by tests and the launch class.
// Register it with Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY) and insert
// contacts, raw contacts and data rows through the ContentResolver. It keeps them in an in-memory SQLite database
// and runs the caller's projection, selection and sort order on it, as the phone's provider does:
//   contacts          -> table contacts (_id, display_name, starred, photo_id, has_phone_number)
//   raw_contacts      -> table raw_contacts (_id, contact_id, deleted)
//   data              -> table data (_id, raw_contact_id, contact_id, mimetype, data1, data2, data15)
//   data/<id>         -> the data row with that _id (a photo row holds its bytes in data15)
//   data/phones       -> view of the phone data rows (mimetype vnd.android.cursor.item/phone_v2) joined with their
//                        contact: _id (the data row), display_name, raw_contact_id, contact_id, data1 (number),
//                        data2 (type), photo_id, has_phone_number
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1, RAW_CONTACTS = 2, DATA = 3, DATA_ID = 4, PHONES = 5;
    private static final String[] TABLES = {null, "contacts", "raw_contacts", "data", "data", "phones"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ID);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, starred INTEGER DEFAULT 0,"
                + " photo_id INTEGER DEFAULT 0, has_phone_number INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
                + " deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT, data2 INTEGER, data15 BLOB)");
        db.execSQL("CREATE VIEW phones AS SELECT data._id AS _id, contacts.display_name AS display_name,"
                + " raw_contact_id, data.contact_id AS contact_id, data1, data2, contacts.photo_id AS photo_id,"
                + " contacts.has_phone_number AS has_phone_number"
                + " FROM data JOIN contacts ON contacts._id = data.contact_id"
                + " WHERE data.mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");
        return true;
    }

    private int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown contacts URI " + uri);
        }
        return code;
    }

    private static String where(Uri uri, int code, String selection) {
        if (code != DATA_ID) {
            return selection;
        }
        String byId = "_id = " + ContentUris.parseId(uri);
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        return db.query(TABLES[code], projection, where(uri, code, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        if (code == PHONES || code == DATA_ID) {
            throw new IllegalArgumentException("Insert numbers and photos into " + ContactsContract.Data.CONTENT_URI);
        }
        return ContentUris.withAppendedId(uri, db.insertOrThrow(TABLES[code], null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        return db.update(TABLES[code], values, where(uri, code, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        return db.delete(TABLES[code], where(uri, code, selection), selectionArgs);
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
