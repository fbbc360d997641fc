/*
 * Shows a consumer's file or image attachment bubble with its download, progress and done states.
 * updateFileType records whether the type is a supported document and which thumbnail it uses.
 * Both image loaders check that before falling back to Picasso, so the type must be updated before
 * an image loads. applyChanges prefers a local file from the extras and otherwise uses a preview
 * path. bindFile chooses between a full image, a thumbnail or a broken-image icon and updates the
 * AttachmentState to match. recycle clears the image so the next bind starts empty.
 */
package com.evdedex.infra.messaging_ui.view.adapter.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.files.preview.state.FilePreviewState;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.messaging_ui.R;
import com.evdedex.messaging.background.upload.DocumentType;
import com.evdedex.messaging.MessagingEngine;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.messaging.utils.DocumentTypeUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

public class FileViewHolder extends ConsumerBubbleViewHolder {

    private ImageView imageView;
    private RelativeLayout consumerView;
    protected ImageView statusImage;
    protected ChatMessage.MessageSource messageSource;
    /**
     * Read only while knownFileType is true. After an unknown type it may still hold an earlier
     * value, but it is ignored.
     */
    private int thumbnailResId;
    private boolean knownFileType;
    protected AttachmentState attachmentState;

    public FileViewHolder(View itemView, ChatMessage.MessageSource source) {
        super(itemView, source);

        imageView = itemView.findViewById(R.id.lpui_message_image);
        statusImage = itemView.findViewById(R.id.lpui_message_status_image);
        consumerView = itemView.findViewById(R.id.lpui_consumer_view_holder);
        this.messageSource = source;
        // The overrides refer to the field, so they work once this assignment has finished.
        attachmentState = new AttachmentState(itemView, source) {
            @Override
            protected void showDownloadState() {
                // Download state shows the download icon and hides progress.
                attachmentState.hideProgress();
                attachmentState.actionImage.setVisibility(View.VISIBLE);
                attachmentState.actionImage.setImageResource(R.drawable.lpmessaging_ui_image_download);
            }

            @Override
            protected void showDoneState() {
                attachmentState.hideProgress();
                // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
                // when the state changes.
                attachmentState.actionImage.setVisibility(View.INVISIBLE);
            }

            @Override
            protected void showProgressState() {
                attachmentState.actionImage.setVisibility(View.VISIBLE);
                // Progress state shows the action icon and the progress indicator together.
                attachmentState.showProgress();
            }
        };
    }

    @Override
    public void applyChanges(Bundle extras, ChatMessage message) {
        super.applyChanges(extras, message);
        //priority to use local file
        attachmentState.readExtras(extras);
        AppLogger.INSTANCE.d("AmsConsumerFileViewHolder", "File type: " + attachmentState.fileType);
        // A local file is used only when both its path and its type are known; the type is applied
        // first so that a document shows its thumbnail. With neither a local path nor a preview
        // path, the image is left as it was.
        if (!TextUtils.isEmpty(attachmentState.localPath) && !TextUtils.isEmpty(attachmentState.fileType)) {
            updateFileType(attachmentState.fileType);
            loadImageWithoutPlaceholder(Uri.parse(attachmentState.localPath));
        } else if (!TextUtils.isEmpty(attachmentState.previewPath)) {
            loadImage(Uri.parse(attachmentState.previewPath));
        }
    }

    @Override
    public void bindText(String text, boolean enableLinks) {
        super.bindText(text, enableLinks);
        // An empty caption is hidden with GONE, so an attachment without text takes no space for
        // it.
        if (TextUtils.isEmpty(text)) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setVisibility(View.VISIBLE);
        }
    }

    public void bindFile(String url, String thumbUrl, FilePreviewState previewState, String fileTypeData) {
        updateFileType(fileTypeData);
        // A full-image URL wins, even when a thumbnail exists.
        if (!TextUtils.isEmpty(url)) {
            loadImage(Uri.parse(url));
            // Change the state
            attachmentState.setFullImageState(previewState);
        } else if (TextUtils.isEmpty(thumbUrl) && !knownFileType) {
            //Preview file not found and document type is not known
            if (TextUtils.isEmpty(thumbUrl)) {
                //change state
                attachmentState.setPreviewState(FilePreviewState.PREVIEW_ERROR);
                // An unknown type with no thumbnail cannot be drawn, so the preview is marked as
                // an error and the broken-image icon is shown.
                imageView.setImageResource(R.drawable.lp_messaging_ui_icon_image_broken);
            }
        } else {
            // With an empty thumbUrl this branch is reached only for a known type. updateFileType
            // then sets a thumbnail id in every case, so loadImage uses that id and never reads
            // the null uri.
            loadImage(TextUtils.isEmpty(thumbUrl) ? null : Uri.parse(thumbUrl));
            // Change the state
            attachmentState.setPreviewState(previewState);
        }
    }

    @Override
    protected int resolveErrorText(ChatMessage message, ChatMessage.MessageSource source) {
        // The attachment's file status is passed with the message state, so the error text can
        // reflect the file as well as the message.
        return MessagingEngine.getInstance().getController().getErrorTextResId(message.getMessageState(),
                message.getContentType(), attachmentState.fileStatus, source);
    }

    private void loadImage(Uri uri) {

        try {
            Resources res = statusImage.getContext().getResources();
            Resources.Theme theme = statusImage.getContext().getTheme();
            // A vector placeholder is built with the current theme, so theme attributes in the
            // drawable resolve.
            VectorDrawableCompat placeholder = VectorDrawableCompat.create(res, R.drawable.lpmessaging_ui_image_light_large, theme);

            // A supported document shows its fixed thumbnail instead of decoding the file.
            if (knownFileType && thumbnailResId != 0) {
                imageView.setImageResource(thumbnailResId);
            } else {
                // The uri's path is opened as a local File, so the uri is expected to name a file
                // on disk. fit() waits until imageView has been measured.
                Picasso.with(itemView.getContext())
                        .load(new File(uri.getPath()))
                        .error(R.drawable.lp_messaging_ui_icon_image_broken)
                        .placeholder(placeholder)
                        .fit()
                        .centerInside()
                        .into(imageView);
            }
        } catch (Exception e) {
            // Any failure is logged rather than thrown, so one bad image does not break the list.
            AppLogger.INSTANCE.e("AmsConsumerFileViewHolder", ErrorCodes.ERR_00000112, "Failed to set message image: ", e);
        }
    }

    private void loadImageWithoutPlaceholder(Uri uri) {
        if (knownFileType && thumbnailResId != 0) {
            imageView.setImageResource(thumbnailResId);
        } else {
            AppLogger.INSTANCE.d("AmsConsumerFileViewHolder", "At setMessageImageNoPlaceholder: " + knownFileType + " " + thumbnailResId);
            // Unlike loadImage, this keeps whatever image is showing until the file decodes, and
            // it has no try/catch.
            Picasso.with(itemView.getContext()).load(new File(uri.getPath())).error(R.drawable.lp_messaging_ui_icon_image_broken).noPlaceholder().fit().centerInside().into(imageView);
        }
    }

    /**
     * The same listener goes on the image and on the whole consumer view. Either view may be
     * absent from a layout, hence the null checks.
     */
    public void setContentClickListener(View.OnClickListener listener) {
        if (imageView != null) {
            imageView.setOnClickListener(listener);
        }
        if (consumerView != null) {
            consumerView.setOnClickListener(listener);
        }
    }

    public void setContentLongClickListener(View.OnLongClickListener listener) {
        if (imageView != null) {
            imageView.setOnLongClickListener(listener);
        }
        if (consumerView != null) {
            consumerView.setOnLongClickListener(listener);
        }
    }

    private void updateFileType(String fileType) {
        // It is lower-cased before lookup, so "PDF" and "pdf" resolve alike; a file without a
        // type is of an unknown one.
        DocumentType documentType = fileType == null ? null : DocumentType.fromString(fileType.toLowerCase());
        // For example, a PDF type sets knownFileType and the PDF thumbnail. A supported type other
        // than the four listed falls to the default and gets the broken-image icon.
        if (DocumentTypeUtils.isSupportedDocument(documentType)) {
            knownFileType = true;
            switch (documentType) {
                case PDF:
                    thumbnailResId = R.drawable.lp_pdf_thumbnail;
                    break;
                case PPTX:
                    thumbnailResId = R.drawable.lp_pptx_thumbnail;
                    break;
                case DOCX:
                    thumbnailResId = R.drawable.lp_docx_thumbnail;
                    break;
                case XLSX:
                    thumbnailResId = R.drawable.lp_xlsx_thumbnail;
                    break;
                default:
                    thumbnailResId = R.drawable.lp_messaging_ui_icon_image_broken;
                    break;
            }
        } else {
            knownFileType = false;
        }
    }

    @Override
    public void updateContentDescription() {
        Context context = getContext();
        if (context != null) {
            String youUserContentDescription = context.getResources().getString(R.string.lp_accessibility_you);
            String photoContentDescription;
            // Document messages are announced as a file and others as a photo. The image itself
            // gets only that short label.
            if (messageSource == ChatMessage.MessageSource.CONSUMER_DOCUMENT) {
                photoContentDescription = context.getResources().getString(R.string.lp_accessibility_file);
            } else {
                photoContentDescription = context.getResources().getString(R.string.lp_accessibility_photo);
            }
            setContentDescription(youUserContentDescription + ", " + photoContentDescription + ": "
                    + messageText.getText().toString() + ", " + statusLabel + " "
                    + statusTimeText.getText().toString()
            );
            imageView.setContentDescription(photoContentDescription);
        }
    }

    public AttachmentState getAttachmentState() {
        return attachmentState;
    }

    @Override
    public void recycle() {
        super.recycle();
        // Clearing the drawable stops a recycled row from briefly showing the previous attachment
        // while the next one loads.
        imageView.setImageDrawable(null);
    }

}
