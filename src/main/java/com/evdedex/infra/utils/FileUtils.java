package com.evdedex.infra.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The files that the user shares: their size, and the copy the app keeps of them.
 */
public class FileUtils {

    /**
     * The size in bytes of a content Uri's file, as its provider reports it, or of the file at the
     * path a plain Uri holds; 0 when unknown.
     */
    public static int getFileSize(Uri uri, Context context) {
        // A content Uri asks its provider for OpenableColumns.SIZE; a null or empty cursor gives
        // 0.
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
                // The long size is cast to int, so a size over 2,147,483,647 bytes does not fit.
                return cursor != null && cursor.moveToFirst() ? (int) cursor.getLong(0) : 0;
            }
        }
        // File.length() gives 0 when no file exists at this path.
        return (int) new File(uri.toString()).length();
    }

    /**
     * Writes the file's bytes under the app's files folder, in documents/folderName, under a new
     * name with the file's extension, and returns the copy's path.
     */
    public static String copyFileToLocalFolder(Uri uri, Context context, String folderName, byte[] data) throws IOException {
        String mimeType = context.getContentResolver().getType(uri);
        // The MIME type wins over the Uri's own ending: "image/png" gives "png".
        String extension = mimeType != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                : MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        File folder = new File(context.getFilesDir(), "documents/" + folderName);
        // mkdirs() returns false for a folder that already exists, hence the isDirectory check
        // first.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Can't create " + folder);
        }
        // A fresh id per call, so earlier copies are never overwritten; with no extension the name
        // has no dot.
        File copy = new File(folder, IdGenerator.newId() + (extension == null || extension.isEmpty() ? "" : "." + extension));
        try (OutputStream out = new FileOutputStream(copy)) {
            out.write(data);
        }
        return copy.getAbsolutePath();
    }
}
