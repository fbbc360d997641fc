/*
 * Holds the parameters for a document upload and fills in its path, extension and mime type from
 * the URI. The inherited setters are overridden only to return this class, so a chain of calls
 * keeps access to withFileUrl, withFileSize and withMessageId. resolveFileInfo reads fileUri
 * directly, so setUri must be called before it.
 */
package com.evdedex.messaging.background.document;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.evdedex.messaging.background.upload.TaskBundle;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.messaging.network.http.UploadSource;

/**
 * Structure of the entire parameters in order to start all steps
 */

public class UploadDocumentTaskBundle extends TaskBundle {
    private String fileUrl;
    private long fileSize;
    private long messageId;

    public UploadDocumentTaskBundle() {
        super();
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    @Override
    public UploadDocumentTaskBundle setFileName(String documentName) {
        super.setFileName(documentName);
        return this;
    }

    @Override
    public UploadDocumentTaskBundle setFilePath(String documentPath) {
        super.setFilePath(documentPath);
        return this;
    }

    @Override
    public UploadDocumentTaskBundle setFileNameFromUrl(String documentFileNameFromUrl) {
        super.setFileNameFromUrl(documentFileNameFromUrl);
        return this;
    }

    @Override
    public UploadDocumentTaskBundle setMessage(ChatMessage source) {
        super.setMessage(source);
        return this;
    }

    @Override
    public UploadDocumentTaskBundle setUri(Uri uri) {
        super.setUri(uri);
        return this;
    }

    @Override
    public UploadDocumentTaskBundle setFileSource(UploadSource fileSource) {
        super.setFileSource(fileSource);
        return this;
    }

    public UploadDocumentTaskBundle withFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
        return this;
    }

    public UploadDocumentTaskBundle withFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public UploadDocumentTaskBundle withMessageId(long messageId) {
        this.messageId = messageId;
        return this;
    }

    @Override
    public UploadDocumentTaskBundle resolveFileInfo(int contentType, Context context) {
        setContentType(contentType);

        // The path is the URI's string form as-is, so for a content URI it is not a file-system
        // path.
        filePath = fileUri.toString();

        String mimeType;
        String ret;

        if (fileUri.getScheme() != null && fileUri.getScheme().equals("content")) {
            ContentResolver mContentResolver = context.getContentResolver();
            MimeTypeMap mime = MimeTypeMap.getSingleton();

            // For content URIs the resolver supplies the mime type first and the extension is
            // derived from it, so a type of application/pdf gives PDF.
            fileMimeType = mContentResolver.getType(fileUri);

            if (fileMimeType != null) {
                ret = mime.getExtensionFromMimeType(fileMimeType);
                if (ret != null) {
                    // Extensions are stored in upper case; if the mime type maps to no extension,
                    // fileExtension keeps whatever value it already had.
                    fileExtension = ret.toUpperCase();
                }
            }
        } else {
            // Other URIs go the opposite way: the extension is read from the URL text and the mime
            // type is looked up from its lower-case form, so report.docx gives DOCX and then its
            // mime type.
            String extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
            if (extension != null) {
                fileExtension = extension.toUpperCase();
            }

            if (fileExtension != null) {
                //Get mime type from extension
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
                fileMimeType = mimeType;
            }
        }

        return this;
    }

}
