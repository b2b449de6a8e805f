/*
 * Queries the external MediaStore images table for JPEG and PNG rows, newest first. Each row
 * carries id, file path, bucket id, bucket name and date added, and the CursorLoader base class
 * runs the query.
 */
package com.dorvedor.pintu.utils;

import android.content.Context;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

public class DirectoryLoader extends CursorLoader {

    final String[] IMAGE_PROJECTION = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED
    };

    public DirectoryLoader(Context context) {
        super(context);
        setProjection(IMAGE_PROJECTION);
        setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        setSortOrder(MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The two ? placeholders are bound in order to the two MIME strings set on the next line.
        setSelection(MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?");
        setSelectionArgs(new String[]{"image/jpeg", "image/png"});
    }

}
