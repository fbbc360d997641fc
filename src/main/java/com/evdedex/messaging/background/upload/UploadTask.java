/*
 * Runs one file upload as a chain of asynchronous steps and reports progress, completion and
 * failure to an UploadListener. A subclass assigns mTransfer, calls onCommandCreated and supplies
 * the bundle, bytes, type and file name. onConnectionAvailable starts the transfer, whose ready
 * callback requests an upload URL over the socket, and the URL reply then sends the bytes with
 * UploadFileRequest. Once status is FAILED, each later callback returns without acting.
 */
package com.evdedex.messaging.background.upload;

import com.evdedex.conversation.model.FileUrlData;
import com.evdedex.conversation.model.FileUrlListener;
import com.evdedex.conversation.data.TempUrlParams;
import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.database.model.files.LoadStatus;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.socket.SocketManager;
import com.evdedex.messaging.MessagingEngine;
import com.evdedex.messaging.background.UploadListener;
import com.evdedex.messaging.timeout.request.UploadFileRequest;
import com.evdedex.messaging.request.conversation.GetUrlForUploadRequest;
import com.evdedex.messaging.tasks.FileTransfer;

public abstract class UploadTask {
    /**
     * Stays -1 until the first progress callback copies the transfer's row id; while it is -1,
     * setStatus skips the file-table write.
     */
    protected long mFileRowId = -1;
    private long mUploadedBytes = -1;
    private String mUrl;
    protected FileTransfer mTransfer;
    private UploadListener mListener;
    private LoadStatus mStatus = LoadStatus.NOT_STARTED;
    protected byte[] fileBytes = null;
    /**
     * 30 * 1000 = 30000, kept unless the constructor gets a non-null value, and passed on to
     * UploadFileRequest.
     */
    private int timeout = 30 * 1000;

    public UploadTask(Integer timeout) {
        if (timeout != null) {
            this.timeout = timeout;
        }
    }

    /**
     * Must run after mTransfer is assigned, since it dereferences it. Without it, the transfer's
     * ready signal never reaches requestUrl and the upload stalls at PROCESSING.
     */
    protected void onCommandCreated() {

        mTransfer.setProgressListener(new FileTransfer.ProgressListener() {
            @Override
            public void onProgress(long uploadedBytes, long filesize) {
                mFileRowId = mTransfer.getFileRowId();
                mUploadedBytes = uploadedBytes;
                if (mListener != null) {
                    mListener.onProgressUpdate();
                }
            }

            @Override
            public void onReady() {
                requestUrl();
            }
        });
    }

    private void requestUrl() {
        setStatus(LoadStatus.REQUESTING_URL);
        AppLogger.instance.debug("BaseUploadTask" + Thread.currentThread(), "generateUrlRunnable");
        // The size sent is the length of getFileBytes(), which is called again for the upload
        // itself, so both calls must return the same content.
        SocketManager.getInstance().send(new GetUrlForUploadRequest(MessagingEngine.getInstance().getSession(),
                getTaskBundle().getPath(),
                getFileBytes().length,
                getTaskBundle().getExtension(),
                new FileUrlListener() {
                    @Override
                    public void onFileUrl(FileUrlData data) {
                        AppLogger.instance.debug("BaseUploadTask" + Thread.currentThread(), "URL ready!!" + data.relativePath);
                        mUrl = data.relativePath;
                        // The path is saved before the failure check, so the row keeps the URL
                        // even when the task has already failed.
                        MessagingEngine.getInstance().getSession().fileTable.setSwiftPath(mFileRowId, mUrl);
                        if (isFailed()) {
                            return;
                        }
                        uploadToSwift(data.queryParams);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        if (isFailed()) {
                            return;
                        }
                        onUploadFailed(new Exception("failed to generate url." + errorMsg));
                    }
                }));
    }

    protected abstract TaskBundle getTaskBundle();

    public void setListener(UploadListener listener) {
        mListener = listener;
    }

    private void uploadToSwift(TempUrlParams urlParams) {
        AppLogger.instance.debug("BaseUploadTask" + Thread.currentThread(), "uploading to swift..");
        setStatus(LoadStatus.UPLOADING);
        // Sends the bundle's name, the URL from requestUrl, the reply's query params, the source's
        // settings, the bytes and the timeout; getSource() must not be null here.
        new UploadFileRequest(getTaskBundle().getName(),
                mUrl,
                urlParams,
                getTaskBundle().getSource().settings,
                new ResultCallback<Object, Throwable>() {
                    @Override
                    public void onSuccess(Object response) {
                        if (isFailed()) {
                            return;
                        }
                        AppLogger.instance.debug("BaseUploadTask" + Thread.currentThread(), "uploading to swift succeeded!");
                        // Completion does not publish the file; that happens only when
                        // publishImage is called.
                        setStatus(LoadStatus.COMPLETED);
                        if (mListener != null) {
                            mListener.onUploadCompleted(UploadTask.this);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (isFailed()) {
                            return;
                        }
                        onUploadFailed(new Exception("failed to upload to swift " + throwable.getMessage()));
                    }
                }, getFileBytes(), timeout).execute();
    }

    protected abstract byte[] getFileBytes();


    public void cancel() {
        if (mTransfer != null) {
            mTransfer.cancel();
        }
    }

    /**
     * Triggered when network is up. Starts processing only if the upload has not started yet.
     */
    public void onConnectionAvailable() {
        AppLogger.instance.debug("BaseUploadTask" + Thread.currentThread(), "onConnectionAvailable");
        // Any other status, including FAILED, leaves the task as it is, so a later reconnect does
        // not restart it.
        if (mStatus == LoadStatus.NOT_STARTED) {
            setStatus(LoadStatus.PROCESSING);
            mTransfer.start();
        }
    }

    public void onConnectionUnavailable() {
        // Fails the task whatever its current status.
        onUploadFailed(new Exception("Failed to upload. connection unavailable"));
    }

    /**
     * The transfer is marked failed first, then the status is stored, and the listener hears of it
     * last.
     */
    protected void onUploadFailed(Throwable ex) {

        AppLogger.instance.debugThrowable("BaseUploadTask", "onUploadFailed. ", ex);
        if (mTransfer != null) {
            mTransfer.markFailed();
        }
        setStatus(LoadStatus.FAILED);
        if (mListener != null) {
            mListener.onUploadFailed(this, ex);
        }
    }

    private void updateProgressInDb() {
        // Before the first progress callback, both the byte count and the row id written here are
        // -1.
        MessagingEngine.getInstance().getSession().fileProgress.update(mUploadedBytes, mFileRowId).execute();
    }

    public void publishImage(boolean isSecuredFile) {
        AppLogger.instance.debug("BaseUploadTask" + Thread.currentThread(), "sending PublishImage request..");
        // Reads mUrl, which stays null until the URL reply arrives.
        mTransfer.setFileDetails(mUrl, getTaskBundle().getExtension(), getFileName());
        mTransfer.setPublishOptions(isSecuredFile, getTaskBundle().getSource());
        mTransfer.publish();
    }

    public abstract int getType();

    public abstract String getFileName();

    public void setStatus(LoadStatus newStatus) {
        mStatus = newStatus;
        AppLogger.instance.debug("BaseUploadTask" + Thread.currentThread(), "set file status: " + newStatus + " mFileRowId = " + mFileRowId);
        if (mFileRowId != -1) {
            MessagingEngine.getInstance().getSession().fileTable.setLoadStatus(mFileRowId, mStatus);
        }
        // Runs even while the row id is still -1.
        updateProgressInDb();
    }

    public long getUploadedBytes() {
        return mUploadedBytes;
    }

    public boolean isCompleted() {
        return mStatus == LoadStatus.COMPLETED;
    }

    private boolean isFailed() {
        return mStatus == LoadStatus.FAILED;
    }

    public String getUploadId() {
        if (mTransfer != null) {
            return mTransfer.getUploadId();
        }
        return null;
    }
}
