package com;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked audio Uri into a file path.
 */
public class UriPathResolver {

    /**
     * A content Uri gives the file path that the content resolver holds for it (the MediaStore
     * DATA column), or null when it holds none; any other Uri gives its own path.
     */
    public static String resolvePath(Context context, Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Audio.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            }
        }
        return null;
    }
}
