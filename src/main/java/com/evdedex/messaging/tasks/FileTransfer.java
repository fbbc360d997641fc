package com.evdedex.messaging.tasks;

import com.evdedex.messaging.network.http.UploadSource;

/**
 * The message side of a file upload (the send-file command): it stores the file's message and
 * row, tells its upload task when the URL may be asked for, and publishes the file message once
 * the bytes are up.
 */
public interface FileTransfer {

    /**
     * Called by the implementation; onReady comes after the message and row are stored.
     */
    interface ProgressListener {
        void onProgress(long uploadedBytes, long filesize);

        /** The message and the file row are stored: the upload may go on. */
        void onReady();
    }

    void setProgressListener(ProgressListener listener);

    /** Stores the message and the file row, then reports the progress and onReady. */
    void start();

    void cancel();

    /** Marks the stored message as failed. */
    void markFailed();

    void setFileDetails(String relativePath, String fileType, String preview);

    void setPublishOptions(boolean isSecuredFile, UploadSource source);

    /** Publishes the file message with the details given. */
    void publish();

    /** The event id of the file's message. */
    String getUploadId();

    /** The id of the stored file row, -1 until it is stored. */
    long getFileRowId();
}
