/*
 * Copies the content a Uri points at into the app's cache folder, so that it can be used as a
 * plain File. from opens the Uri through the content resolver, gets a name from getFileName,
 * streams the bytes across in 8 KB chunks and closes both streams in finally. getFileName asks a
 * content provider for the display name, then falls back to the last path segment, and then to
 * "image".
 */
package com.example.administrator.me.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Copies what the Uri points at into a file of the same name in the cache folder.
     */
    public static File from(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        // If a file of the same name is already in the cache folder, the later copy replaces it.
        File file = new File(context.getCacheDir(), getFileName(context, uri));
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    private static String getFileName(Context context, Uri uri) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        return name == null ? "image" : name;
    }
}
