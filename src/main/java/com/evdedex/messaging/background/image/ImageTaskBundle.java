/*
 * Holds the parameters for an image upload and resolves its path, extension and mime type from the
 * URI. It then forces the extension to JPG unless it is already JPG or PNG. Inherited setters are
 * overridden to return this type so chained calls stay typed, and a compressed flag is carried
 * alongside.
 */
package com.evdedex.messaging.background.image;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.evdedex.infra.utils.ImageUtils;
import com.evdedex.messaging.background.upload.TaskBundle;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.messaging.network.http.UploadSource;

/**
 * Structure of the entire parameters in order to start all steps
 */

public class ImageTaskBundle extends TaskBundle {
    /**
     * Only set and read through setCompressed and isCompressed; it defaults to false.
     */
    private boolean compressed;

    public ImageTaskBundle() {
        super();
    }

    //Setters
    @Override
    public ImageTaskBundle setFileName(String imageFile) {
        super.setFileName(imageFile);
        return this;
    }

    @Override
    public ImageTaskBundle setFilePath(String imagePath) {
        super.setFilePath(imagePath);
        return this;
    }

    @Override
    public ImageTaskBundle setFileNameFromUrl(String imageFileNameFromUrl) {
        super.setFileNameFromUrl(imageFileNameFromUrl);
        return this;
    }

    @Override
    public ImageTaskBundle setMessage(ChatMessage source) {
        super.setMessage(source);
        return this;
    }

    @Override
    public ImageTaskBundle setUri(Uri uri) {
        super.setUri(uri);
        return this;
    }

    @Override
    public ImageTaskBundle setFileSource(UploadSource fileSource) {
        super.setFileSource(fileSource);
        return this;
    }

    public ImageTaskBundle setCompressed(boolean compressed) {
        this.compressed = compressed;
        return this;
    }

    @Override
    public ImageTaskBundle resolveFileInfo(int contentType, Context context) {
        setContentType(contentType);

        // Unlike the document bundle, the path is resolved through ImageUtils.getPath rather than
        // copied from the URI string.
        filePath = ImageUtils.getPath(context, fileUri);

        // Putting the literal first means a null scheme simply falls to the else branch.
        if ("content".equals(fileUri.getScheme())) {
            ContentResolver mContentResolver = context.getContentResolver();
            MimeTypeMap mime = MimeTypeMap.getSingleton();

            fileMimeType = mContentResolver.getType(fileUri);

            if (fileMimeType != null) {
                String extensionFromMime = mime.getExtensionFromMimeType(fileMimeType);
                if (extensionFromMime != null) {
                    fileExtension = extensionFromMime.toUpperCase();
                }
            }
        } else {
            String extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
            if (extension != null) {
                fileExtension = extension.toUpperCase();
            }

            if (fileExtension != null) {
                //Get mime type from extension
                fileMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
            }
        }

        // Any extension other than JPG or PNG, null included, becomes JPG. For example, a WEBP URI
        // ends up with JPG while its mime type stays image/webp.
        if (!"jpg".equalsIgnoreCase(fileExtension) && !"png".equalsIgnoreCase(fileExtension)) {
            fileExtension = "jpg".toUpperCase();
        }


        // Only image/gif is remapped here; other non-JPEG mime types are left as they were.
        if ("image/gif".equals(fileMimeType)) {//GIF treated as JPG
            fileMimeType = "image/jpeg";
        }

        return this;
    }

    public boolean isCompressed() {
        return compressed;
    }
}
