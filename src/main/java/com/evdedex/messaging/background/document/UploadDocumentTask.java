/*
 * Prepares a document upload by reading the selected file into memory, keeping a local copy in the
 * app folder, and building the SendFileCommand that the UploadTask parent drives. All of this
 * happens in the constructor in a fixed order. The bytes are loaded first because the local copy
 * is written from them. The placeholder thumbnail and mime type are set next because both message
 * builders pass mimeType on. The isRichContent flag then picks the plain command or the rich one,
 * which also carries the remote file URL and size.
 */
package com.evdedex.messaging.background.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.ui.R;
import com.evdedex.infra.utils.FileUtils;
import com.evdedex.infra.utils.ImageUtils;
import com.evdedex.infra.utils.ResourceUtils;
import com.evdedex.messaging.MessagingEngine;
import com.evdedex.messaging.background.upload.TaskBundle;
import com.evdedex.messaging.background.upload.UploadTask;
import com.evdedex.messaging.command.SendFileCommand;
import com.evdedex.messaging.exceptions.FileSharingException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Background task in order to upload a document.
 */

public class UploadDocumentTask extends UploadTask {

    /**
     * Supplies the URI, folder, target, caption and type data used throughout; the constructor
     * rejects a null value.
     */
    private UploadDocumentTaskBundle params;
    private Context context;
    private String thumbnail;
    protected String mimeType;

    public UploadDocumentTask(Context context, UploadDocumentTaskBundle params, Integer timeout, boolean isRichContent) throws FileSharingException {
        super(timeout);

        if (params == null) {
            throw new FileSharingException("Params is null");
        }

        this.context = context;
        this.params = params;

        // Must run before the local copy, which writes this.fileBytes; if reading fails, this
        // throws FileSharingException and nothing is sent.
        loadFileBytes(params.getUri());

        String localCopyOfFilePath = null;

        try {
            localCopyOfFilePath = FileUtils.copyFileToLocalFolder(params.getUri(), this.context, params.getFolderName(), this.fileBytes);
        } catch (Exception e) {
            AppLogger.INSTANCE.error("UploadDocumentTask", ErrorCodes.ERR_000000B6, "Failed to copy file into app's local directory.", e);
        }
        // If the copy throws, the error is only logged and the bundle's original file path is used
        // instead, so the upload still goes ahead.
        String documentPath = (localCopyOfFilePath != null) ? localCopyOfFilePath : params.getFilePath();

        initThumbnailAndMimeType();

        if (isRichContent) {
            createRichMessage(documentPath);
        } else {
            createPlainMessage(documentPath);
        }
    }

    @Override
    protected TaskBundle getTaskBundle() {
        return params;
    }

    /**
     * Get document byte[].
     *
     * @return the document bytes
     */
    @Override
    protected byte[] getFileBytes() {
        return fileBytes;
    }

    @Override
    public int getType() {
        return params.getContentType();
    }

    /**
     * Returns the encoded thumbnail string built by initThumbnailAndMimeType, not a name taken
     * from the bundle.
     */
    @Override
    public String getFileName() {
        return thumbnail;
    }

    /**
     * Load document byte[]
     */
    private void loadFileBytes(Uri imageUri) throws FileSharingException {
        try {
            // Files over 5,000,000 bytes are rejected before any buffer is allocated, which also
            // bounds the size of the byte array below.
            int fileSize = FileUtils.getFileSize(imageUri, context);
            if (fileSize > 5000000L) {
                throw new FileSharingException("Unsupported file size");
            }
            // Buffer is sized from the reported file size and read in full; a shorter stream fails.
            byte[] bytes = new byte[fileSize];

            InputStream in;
            // content URIs are opened through the ContentResolver; any other URI, including one
            // with no scheme, is treated as a plain file path string.
            if (imageUri.getScheme() != null && imageUri.getScheme().equals("content")) {
                in = context.getContentResolver().openInputStream(imageUri);
            } else {
                File file = new File(imageUri.toString());
                in = new FileInputStream(file);
            }
            try (BufferedInputStream bufferedInputStream = new BufferedInputStream(in)) {
                new DataInputStream(bufferedInputStream).readFully(bytes);
            }
            // Assigned only after a complete read, so any failure leaves fileBytes untouched.
            fileBytes = bytes;
        } catch (IOException e) {
            AppLogger.INSTANCE.error("UploadDocumentTask", ErrorCodes.ERR_000000B7, "Failed to generate document's byte array.", e);
            // The IOException is logged here but not chained, so callers see only this message.
            throw new FileSharingException("Failed to read the document");
        }
    }

    /**
     * Init thumbnail and mime type
     */
    private void initThumbnailAndMimeType() {
        // Every document uses the same bundled placeholder drawable, encoded into a string for the
        // message.
        Bitmap dummyBitmap = BitmapFactory.decodeResource(ResourceUtils.getResources(), R.drawable.lp_messaging_dummy_file_thumbnal);
        thumbnail = ImageUtils.encodeBitmap(dummyBitmap);

        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        // The mime type is taken from the png extension, which matches the placeholder thumbnail
        // and not the document itself.
        mimeType = myMime.getMimeTypeFromExtension("png");
    }

    /**
     * Create message to deliver to the server.
     * Message does not contain rich content.
     */
    private void createPlainMessage(String localCopyOfFilePath) {
        // The fifth argument is null; the path passed is the local copy when one was made,
        // otherwise the bundle's own path.
        mTransfer = new SendFileCommand(
                MessagingEngine.getInstance().getController(),
                params.getTargetId(),
                params.getFolderName(),
                params.getCaption(),
                null,
                localCopyOfFilePath,
                params.getFileTypeName(),
                params.getExtension(),
                mimeType);
        // Called once the command exists so the parent can act on the command (mTransfer).
        onCommandCreated();
    }

    /**
     * Create message to deliver to the server.
     * Message has rich content.
     */
    private void createRichMessage(String localCopyOfFilePath) {
        // Same arguments as the plain command plus the file URL and size that were set on the
        // bundle through withFileUrl and withFileSize.
        mTransfer = new SendFileCommand(
                MessagingEngine.getInstance().getController(),
                params.getTargetId(),
                params.getFolderName(),
                params.getCaption(),
                null,
                localCopyOfFilePath,
                params.getFileTypeName(),
                params.getExtension(),
                mimeType,
                params.getFileUrl(),
                params.getFileSize());
        onCommandCreated();
    }
}
