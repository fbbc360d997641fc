package com.evdedex.infra.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The images that are shared: their previews, paths and the copies saved on the device.
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /** The size an image is saved at; FULL keeps it as received. */
    public enum ImageSize {
        FULL
    }

    /**
     * The bitmap as a PNG in base64, the form a file message carries its preview in.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the base64 on one line, with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The file path behind a Uri: a file Uri's own path, or the one that a content provider gives
     * in its data column (null if it gives none).
     */
    public static String getPath(Context context, Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Saves the image's bytes under the app's files folder, in images/folderName, under a new file
     * name; returns the saved file's path, or null if it can't be written.
     */
    public static String saveImageToDisk(Context context, byte[] data, String folderName, ImageSize size, String fileName) {
        File folder = new File(context.getFilesDir(), "images/" + folderName);
        // Built outside the try so the error log can name it. The name is always a new id with
        // ".jpg", whatever format the bytes are in.
        File file = new File(folder, IdGenerator.newId() + ".jpg");
        try {
            // mkdirs() returns false for an existing folder, hence the isDirectory check first.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Can't create " + folder);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
        } catch (IOException e) {
            AppLogger.INSTANCE.error(TAG, ErrorCodes.ERR_000000B4, "saveImageToDisk: can't write " + file, e);
            return null;
        }
        return file.getAbsolutePath();
    }
}
