package com.evdedex.messaging.background;

import com.evdedex.messaging.background.upload.UploadTask;

/**
 * Told how an upload goes: its progress, and its end (completed, when the file message may be
 * published, or failed).
 */
public interface UploadListener {

    /**
     * Called after each progress report, once the task's row id and byte count are updated.
     */
    void onProgressUpdate();

    void onUploadCompleted(UploadTask task);

    void onUploadFailed(UploadTask task, Throwable error);
}
