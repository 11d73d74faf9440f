// A stand-in for the system's media provider (authority "media", MediaStore.Images), used by the tests (the image
// picker's side of WallpaperActivity): it lists the image files found in external storage, as the media scanner
// would, and answers queries on content://media/external/images/media[/<id>] through SQLite with the caller's own
// projection, selection and sort order.
// Register it with Robolectric.setupContentProvider(MediaProvider.class, "media").
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaProvider extends ContentProvider {

    private static final String[] IMAGE_TYPES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("create table images (_id integer primary key, _data text, _display_name text, "
                + "mime_type text, _size integer, date_modified integer)");
        return true;
    }

    /** Rescans external storage; the ids follow the sorted paths. */
    private void scan() {
        List<File> images = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), images);
        Collections.sort(images);
        // Every query rebuilds the table, so ids follow the current path order and can shift when
        // files change, unlike the system media store, whose ids stay with their rows.
        mDatabase.delete("images", null, null);
        for (int i = 0; i < images.size(); i++) {
            File file = images.get(i);
            String name = file.getName().toLowerCase();
            ContentValues row = new ContentValues();
            row.put("_id", i + 1);
            row.put("_data", file.getAbsolutePath());
            row.put("_display_name", file.getName());
            row.put("mime_type", name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                    : name.endsWith(".bmp") ? "image/bmp" : name.endsWith(".webp") ? "image/webp" : "image/jpeg");
            row.put("_size", file.length());
            row.put("date_modified", file.lastModified() / 1000);
            mDatabase.insert("images", null, row);
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, out);
            } else {
                for (String type : IMAGE_TYPES) {
                    if (file.getName().toLowerCase().endsWith(type)) {
                        out.add(file);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // external/images/media or external/images/media/<id>
        if (path.size() < 3 || !"images".equals(path.get(1)) || !"media".equals(path.get(2))) {
            return null;
        }
        scan();
        if (path.size() > 3) {
            String byId = "_id = " + Long.parseLong(path.get(3));
            selection = selection == null ? byId : "(" + selection + ") AND " + byId;
        }
        return mDatabase.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().size() > 3 ? "vnd.android.cursor.item/image" : "vnd.android.cursor.dir/image";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts nothing and returns null, where the system provider adds the row and returns its
        // URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports zero rows, unlike the system provider.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates nothing and reports zero rows, unlike the system provider.
        return 0;
    }
}
