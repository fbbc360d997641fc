package com.evdedex.infra.messaging_ui.view.adapter.viewholder;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evdedex.infra.database.model.files.LoadStatus;
import com.evdedex.infra.files.preview.state.FilePreviewState;
import com.evdedex.infra.messaging_ui.R;
import com.evdedex.messaging.model.ChatMessage;

/**
 * The transfer look of a file bubble (download, progress, done) and the file's details that the
 * bubble's extras carry.
 */
public abstract class AttachmentState {

    /**
     * These keys are the Bundle keys that the conversation adapter fills and readExtras reads
     * back.
     */
    public static final String EXTRA_LOCAL_PATH = "EXTRA_FILE_LOCAL_PATH";
    public static final String EXTRA_FILE_TYPE = "EXTRA_FILE_TYPE";
    public static final String EXTRA_PREVIEW_PATH = "EXTRA_FILE_PREVIEW_PATH";
    public static final String EXTRA_FILE_STATUS = "EXTRA_FILE_STATUS";

    protected ImageView actionImage;
    private final ProgressBar progress;
    protected String fileType;
    protected String localPath;
    protected String previewPath;
    protected LoadStatus fileStatus;

    public AttachmentState(View itemView, ChatMessage.MessageSource source) {
        actionImage = itemView.findViewById(R.id.lpui_attachment_action_image);
        progress = itemView.findViewById(R.id.lpui_attachment_progress);
    }

    protected abstract void showDownloadState();

    protected abstract void showDoneState();

    protected abstract void showProgressState();

    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    public void readExtras(Bundle extras) {
        localPath = extras.getString(EXTRA_LOCAL_PATH);
        fileType = extras.getString(EXTRA_FILE_TYPE);
        previewPath = extras.getString(EXTRA_PREVIEW_PATH);
        // The status travels as a Serializable and is null when it was not put.
        fileStatus = (LoadStatus) extras.getSerializable(EXTRA_FILE_STATUS);
    }

    /**
     * The whole file is at hand, or on its way.
     */
    public void setFullImageState(FilePreviewState state) {
        // Every state except IN_PROGRESS, PREVIEW_ERROR included, shows the done look.
        if (state == FilePreviewState.IN_PROGRESS) {
            showProgressState();
        } else {
            showDoneState();
        }
    }

    /**
     * Only the preview is at hand: the file can be downloaded, unless it is on its way.
     */
    public void setPreviewState(FilePreviewState state) {
        // Every state except IN_PROGRESS, an error included, offers the download.
        if (state == FilePreviewState.IN_PROGRESS) {
            showProgressState();
        } else {
            showDownloadState();
        }
    }
}
