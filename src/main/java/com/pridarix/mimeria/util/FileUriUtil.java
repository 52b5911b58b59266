/*
 * Turns a file: or content: URI into a filesystem path. A file URI gives its own path. A content
 * URI is queried for the MediaStore DATA column and gives that column of the first row. Any other
 * scheme, a null cursor, a result without that column or an empty result gives null.
 */
package com.pridarix.mimeria.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUriUtil {

    /**
     * The file path of a file: URI, or the MediaStore DATA column of a content: URI; else null.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // getColumnIndex is -1 when the provider leaves DATA out, as a gallery row
                    // with only _ID and DISPLAY_NAME does, and moveToFirst is false on an empty
                    // result; both cases fall through to null.
                    if (column >= 0 && cursor.moveToFirst()) {
                        return cursor.getString(column);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
