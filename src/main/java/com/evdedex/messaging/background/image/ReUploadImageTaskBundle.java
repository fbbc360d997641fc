/*
 * Parameters for uploading an image again from a path already on the device, adding name,
 * extension, size and timestamp fields to the image bundle. Its resolveFileInfo works from
 * filePath rather than the URI, so setImageFile or setFilePath must be called first.
 */
package com.evdedex.messaging.background.image;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.evdedex.infra.log.AppLogger;

/**
 * Structure of the entire parameters in order to start all steps
 */

public class ReUploadImageTaskBundle extends ImageTaskBundle{

    private long imageSize;
    private String imageTypeName;
    private String imageExtension;
    private long imageTimestamp;

    public ReUploadImageTaskBundle() {
        super();
    }

    @Override
    public ReUploadImageTaskBundle resolveFileInfo(int contentType, Context context) {

        setContentType(contentType);

        // getFileExtensionFromUrl returns an empty string when no extension is found, which gives
        // an empty extension and a null mime type. No JPG/PNG forcing or GIF remapping from the
        // parent is applied here.
        fileExtension = MimeTypeMap.getFileExtensionFromUrl(filePath).toUpperCase();
        //Get mime type from extension
        fileMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        AppLogger.INSTANCE.debug("ReUploadImageTaskBundle", "build: mImageUri: " + fileUri
                                          + " mImageTypeExtension = "
                                          + fileExtension +" mImageContentType = " +
                                          fileMimeType);
        return this;
    }

    public String getImageName() {
        return imageTypeName;
    }

    /**
     * Returns the value passed to setImageExtension, which is kept separate from the fileExtension
     * computed by resolveFileInfo.
     */
    public String getImageExtension() {
        return imageExtension;
    }

    public long getImageTimestamp() {
        return imageTimestamp;
    }

    public ReUploadImageTaskBundle setImageTimestamp(long imageTimestamp) {
        this.imageTimestamp = imageTimestamp;
        return this;
    }

    public ReUploadImageTaskBundle setImageName(String imageTypeName) {
        this.imageTypeName = imageTypeName;
        return this;
    }

    public ReUploadImageTaskBundle setImageExtension(String imageExtension) {
        this.imageExtension = imageExtension;
        return this;
    }

    public ReUploadImageTaskBundle setImageSize(long imageSize) {
        this.imageSize = imageSize;
        return this;
    }

    /**
     * Writes the same inherited filePath that setFilePath sets and that resolveFileInfo reads.
     */
    public ReUploadImageTaskBundle setImageFile(String imageFile) {
        this.filePath = imageFile;
        return this;
    }
}
