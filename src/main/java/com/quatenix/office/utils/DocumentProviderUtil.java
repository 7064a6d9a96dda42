package com.quatenix.office.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.quatenix.office.FileManager;
import com.quatenix.office.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns what a file picker returns into a file path: a file: uri as it is, a content: uri by the
 * provider's path column, else by a copy of its stream in the app's temp folder (which
 * Util.deleteContentTempFiles clears).
 */
public class DocumentProviderUtil {
    private static final String TEMP_DIR_NAME = "content_temp";

    /**
     * The folder that holds the copies of content streams.
     */
    public static File getTempDir(Context context) {
        return new File(context.getCacheDir(), TEMP_DIR_NAME);
    }

    /**
     * A readable file path for the uri, or null when it can't be had.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }

        String path = queryString(context, uri, MediaStore.MediaColumns.DATA);
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToTempFile(context, uri);
    }

    private static String queryString(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // the provider has no such column
            Logger.d("query %s of %s : %s", column, uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToTempFile(Context context, Uri uri) {
        String name = queryString(context, uri, OpenableColumns.DISPLAY_NAME);
        if (Util.isEmptyOrSpace(name)) {
            name = uri.getLastPathSegment();
        }
        if (Util.isEmptyOrSpace(name)) {
            name = "content";
        }
        // a name from the provider may not leave the temp folder
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);

        File file = Util.getUniqueFile(getTempDir(context), name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            FileManager.copyStream(in, out);
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Logger.e(e);
            file.delete();
            return null;
        } finally {
            Util.closeQuietly(in);
            Util.closeQuietly(out);
        }
    }
}
