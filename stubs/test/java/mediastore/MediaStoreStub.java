/*
 * Keeps video rows in one in-memory SQLite table; a Uri whose last segment is not media narrows
 * each call to that row id.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Android's media provider, which Robolectric lacks: the video table behind
 * content://media/external/video/media (and .../media/<id>) in an in-memory SQLite database.
 * Register it with Robolectric.setupContentProvider(MediaStoreStub.class, "media").
 */
public class MediaStoreStub extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " _display_name TEXT, duration INTEGER, width INTEGER, height INTEGER, _size INTEGER,"
                + " mime_type TEXT, date_added INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Any Uri hits this one video table, unlike Android's media provider, which also serves
        // images and audio.
        return db.query("video", projection, where(uri, selection), args(uri, args), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("video", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("video", where(uri, selection), args(uri, args));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("video", values, where(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** A .../media/<id> Uri adds "_id = ?" to the selection. */
    private static boolean isRow(Uri uri) {
        return !"media".equals(uri.getLastPathSegment());
    }

    private static String where(Uri uri, String selection) {
        if (!isRow(uri)) {
            return selection;
        }
        return selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    private static String[] args(Uri uri, String[] args) {
        if (!isRow(uri)) {
            return args;
        }
        List<String> all = new ArrayList<>(args == null ? new ArrayList<String>() : Arrays.asList(args));
        all.add(uri.getLastPathSegment());
        return all.toArray(new String[0]);
    }
}
