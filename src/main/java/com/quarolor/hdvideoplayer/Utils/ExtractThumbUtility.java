/*
 * Maps a file on disk to the content Uri of its media-store video row. It looks the row up by the
 * file's absolute path, and when no row exists but the file does, it creates a row holding only
 * that path.
 */
package com.quarolor.hdvideoplayer.Utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class ExtractThumbUtility {
    /**
     * The content Uri of the media-store row for the file; an existing file with no row gets one
     * inserted. Null when neither holds.
     */
    public static Uri getVideoContentUri(Context context, File videoFile) {
        Uri media = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String path = videoFile.getAbsolutePath();
        // Only _ID is read, and the DATA column is compared for equality, so the stored path must
        // match the absolute path exactly.
        Cursor cursor = context.getContentResolver().query(media, new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?", new String[]{path}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // When several rows share the path, the first one the cursor returns wins.
                return ContentUris.withAppendedId(media, cursor.getLong(0));
            }
        } finally {
            // The finally block also closes the cursor on the early return above.
            if (cursor != null) {
                cursor.close();
            }
        }
        if (videoFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, path);
            return context.getContentResolver().insert(media, values);
        }
        return null;
    }
}
