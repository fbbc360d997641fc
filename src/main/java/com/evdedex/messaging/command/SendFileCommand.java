package com.evdedex.messaging.command;

import android.net.Uri;
import android.util.Base64;

import com.evdedex.conversation.data.ArrayHolder;
import com.evdedex.conversation.data.ContentType;
import com.evdedex.infra.database.model.files.LoadStatus;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.utils.CryptoVersion;
import com.evdedex.infra.utils.MaskedMessage;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.background.UploadListener;
import com.evdedex.messaging.background.upload.DocumentType;
import com.evdedex.messaging.background.upload.TaskBundle;
import com.evdedex.messaging.background.upload.UploadTask;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.messaging.model.FileEntry;
import com.evdedex.messaging.network.http.UploadSource;
import com.evdedex.messaging.request.conversation.MessageEntity;
import com.evdedex.messaging.tasks.FileTransfer;
import com.evdedex.messaging.utils.DocumentTypeUtils;
import com.evdedex.publish.message.FileMessage;

import java.io.File;

/**
 * Sends a file as a message. start() stores the message (its caption, as hosted/file) the way
 * SendMessageCommand stores a text, then the file's row, and tells the upload task to go on; once
 * the bytes are up, publish() sends the file message (caption, relative path, file type, preview)
 * on the dialog. UploadDocumentTask builds it for a picture or a document; a voice recording
 * (VoiceMessageCommand's sendVoiceData) is uploaded and published the same way.
 */
public class SendFileCommand extends SendMessageCommand implements FileTransfer {

    /**
     * Publishes an upload's file message once its bytes are up; a failed upload has failed its
     * message already, and is only logged.
     */
    public static final UploadListener PUBLISH_WHEN_UPLOADED = new UploadListener() {
        @Override
        public void onProgressUpdate() {
        }

        @Override
        public void onUploadCompleted(UploadTask task) {
            // false: published as not secured, a flag that SendFileCommand's setPublishOptions
            // leaves unused anyway.
            task.publishImage(false);
        }

        @Override
        public void onUploadFailed(UploadTask task, Throwable error) {
            AppLogger.INSTANCE.warningThrowable("SendFileCommand", "File not uploaded", error);
        }
    };

    /** The preview that the file message carries, as a data URI. */
    protected String fileData;
    private String localPath;
    private String extension;
    private String mimeType;
    private String brandId;
    private String relativePath;
    private String fileType;
    /**
     * Null until an upload task attaches itself through onCommandCreated;
     * sendMessageIfDialogIsOpen calls it unchecked.
     */
    private ProgressListener progressListener;
    private long fileRowId = -1;
    private boolean canceled;

    /**
     * A picture's or document's command: the target and brand it goes to, its caption, the local
     * copy, its type name (not kept: neither the message nor the row has one), its extension, and
     * the mime type of the preview that the upload task hands over.
     */
    public SendFileCommand(MessagingComponents controller, String targetId, String brandId, String caption, ArrayHolder metadata,
                           String localPath, String fileTypeName, String extension, String mimeType) {
        // The caption fills all three forms of the masked message, with masking off.
        super(controller, targetId, brandId, new MaskedMessage(caption, caption, caption, false), metadata);
        this.brandId = brandId;
        this.localPath = localPath;
        this.extension = extension;
        this.mimeType = mimeType;
    }

    /** The same for rich content, with the file's URL and size, which the file message doesn't carry. */
    public SendFileCommand(MessagingComponents controller, String targetId, String brandId, String caption, ArrayHolder metadata,
                           String localPath, String fileTypeName, String extension, String mimeType, String fileUrl, long fileSize) {
        this(controller, targetId, brandId, caption, metadata, localPath, fileTypeName, extension, mimeType);
    }

    /**
     * A voice recording's command, whose recording comes with sendVoiceData: messageBrandId is the
     * brand that SendMessageCommand sends with, brandId the account the recording is uploaded for, and
     * messageSource the caption (msgText is its text).
     */
    public SendFileCommand(MessagingComponents controller, String targetId, String messageBrandId, String consumerId, String eventId,
                           String msgText, String brandId, MaskedMessage messageSource) {
        super(controller, targetId, messageBrandId, messageSource);
        this.consumerId = consumerId;
        this.eventId = eventId;
        this.brandId = brandId;
    }

    /** A document's message is shown as a document, any other file's as a picture. */
    protected ChatMessage.MessageSource getMessageType(MaskedMessage messageSource) {
        // fromString gives null for a null or non-document extension, which then shows as a
        // picture.
        return DocumentTypeUtils.isSupportedDocument(DocumentType.fromString(extension))
                ? ChatMessage.MessageSource.CONSUMER_DOCUMENT : ChatMessage.MessageSource.CONSUMER;
    }

    /**
     * Uploads the recording at voicePath (its bytes given in base64) to the account's storage and
     * publishes it with the recording as its preview.
     */
    public void sendVoiceData(String voicePath, String voiceFileMimeType, String base64EncodedVoice) {
        localPath = voicePath;
        // The recording itself is the preview, for example "data:audio/mp4;base64," followed by
        // the encoded bytes.
        fileData = "data:" + voiceFileMimeType + ";base64," + base64EncodedVoice;
        // Invalid base64 throws IllegalArgumentException here, before any upload or message is
        // created.
        byte[] voice = Base64.decode(base64EncodedVoice, Base64.DEFAULT);
        TaskBundle bundle = new TaskBundle().setUri(Uri.fromFile(new File(voicePath))).resolveFileInfo(0, null)
                .withPath(brandId).withName("//" + controller.accountsController.getAccountSetting(brandId, "swift"))
                .withSource(new UploadSource(null));
        // Taken from the bundle, so the file row and getMessageType use the recording's extension.
        extension = bundle.getExtension();
        // The instance initializer runs inside the constructor, so mTransfer is set before
        // onCommandCreated reads it.
        UploadTask upload = new UploadTask(null) {
            {
                mTransfer = SendFileCommand.this;
                onCommandCreated();
            }

            @Override
            protected TaskBundle getTaskBundle() {
                return bundle;
            }

            @Override
            protected byte[] getFileBytes() {
                return voice;
            }

            @Override
            public int getType() {
                return 0;
            }

            @Override
            public String getFileName() {
                return null;
            }
        };
        upload.setListener(PUBLISH_WHEN_UPLOADED);
        // Starts straight away: onConnectionAvailable moves NOT_STARTED to PROCESSING and calls
        // start(), which runs execute().
        upload.onConnectionAvailable();
    }

    @Override
    protected ChatMessage createChatMessage(String dialogId, MaskedMessage messageSource) {
        // The content type is always the hosted file's, whatever the file's own mime type is.
        return new ChatMessage(consumerId, messageSource.getDbMessage(), System.currentTimeMillis(), dialogId, eventId,
                getMessageType(messageSource), ChatMessage.MessageState.PENDING, -1, ContentType.hosted_file.getMimeType(),
                CryptoVersion.NONE);
    }

    /**
     * Runs once the message is stored (on the database thread): stores the file's row for it,
     * and lets the upload go on.
     */
    @Override
    protected void sendMessageIfDialogIsOpen() {
        // Both executeSync calls block, which is why this must run on the database thread.
        long messageRowId = controller.messages.getMessageRowId(eventId).executeSync();
        fileRowId = controller.fileTable.addFileAsync(messageRowId,
                new FileEntry(extension, null, localPath, null, LoadStatus.PROCESSING)).executeSync();
        // This first report hands fileRowId to the upload task, so the REQUESTING_URL status set
        // in onReady is written to the row; a missing local file reports size 0.
        progressListener.onProgress(0, new File(localPath).length());
        progressListener.onReady();
    }

    @Override
    protected MessageEntity createMessageEvent(MessagingComponents controller, String eventId, String uuid, String consumerId,
                                               String dialogId, String brandId) {
        MessageEntity event = super.createMessageEvent(controller, eventId, uuid, consumerId, dialogId, brandId);
        // relativePath, fileType and fileData are filled by setFileDetails before publish, so the
        // event built then carries them.
        event.setMessage(new FileMessage(messageSource.getServerMessage(), relativePath, fileType, fileData));
        return event;
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public void start() {
        execute();
    }

    /** The file message is then not published. */
    @Override
    public void cancel() {
        // Only a flag: the upload goes on, and publish checks it.
        canceled = true;
    }

    @Override
    public void markFailed() {
        // With no eventId there is no stored message to mark as ERROR.
        if (eventId != null) {
            controller.messages.updateState(eventId, ChatMessage.MessageState.ERROR);
        }
    }

    /** A preview given here (a picture's) goes as a data URI of the command's mime type. */
    @Override
    public void setFileDetails(String relativePath, String fileType, String preview) {
        this.relativePath = relativePath;
        this.fileType = fileType;
        if (preview != null) {
            // A null preview keeps the existing fileData, such as the recording's data URI, since
            // a voice task's getFileName returns null.
            fileData = "data:" + mimeType + ";base64," + preview;
        }
    }

    /** The file message carries neither option. */
    @Override
    public void setPublishOptions(boolean isSecuredFile, UploadSource source) {
    }

    @Override
    public void publish() {
        if (!canceled) {
            // Calls the parent's send rather than this class's override, which would store a
            // second file row.
            super.sendMessageIfDialogIsOpen();
        }
    }

    @Override
    public String getUploadId() {
        // The message's event id serves as the upload id.
        return eventId;
    }

    @Override
    public long getFileRowId() {
        // -1 until sendMessageIfDialogIsOpen has stored the row.
        return fileRowId;
    }
}
