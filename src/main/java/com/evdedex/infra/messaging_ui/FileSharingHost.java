package com.evdedex.infra.messaging_ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.controller.AudioPlayable;
import com.evdedex.infra.controller.PlayingAudioManager;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.utils.FileUtils;
import com.evdedex.infra.utils.MaskedMessage;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.MessagingEngine;
import com.evdedex.messaging.background.BackgroundTask;
import com.evdedex.messaging.background.document.DownloadDocumentTask;
import com.evdedex.messaging.background.document.UploadDocumentTask;
import com.evdedex.messaging.background.document.UploadDocumentTaskBundle;
import com.evdedex.messaging.background.image.ImageDownloadTask;
import com.evdedex.messaging.background.upload.DocumentTaskParams;
import com.evdedex.messaging.background.upload.DocumentType;
import com.evdedex.messaging.background.upload.FileExtensions;
import com.evdedex.messaging.command.SendFileCommand;
import com.evdedex.messaging.command.VoiceMessageCommand;
import com.evdedex.messaging.exceptions.FileSharingException;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.messaging.model.FileEntry;
import com.evdedex.messaging.network.http.UploadSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import okio.Okio;

/**
 * The conversation screen's side of file sharing: the file picked with the system picker is sent
 * (an audio file as a voice message, any other as a picture or a document by its type) and
 * published once its bytes are up; a tapped file bubble's file is downloaded if it is not on the
 * device yet, then played if it is audio, one at a time, or else opened in another app.
 */
public class FileSharingHost {

    private static final String TAG = "FileSharingHost";

    private final ConversationActivity screen;
    private final ActivityResultLauncher<String> picker;
    private final PlayingAudioManager playing = new PlayingAudioManager();

    FileSharingHost(ConversationActivity screen) {
        this.screen = screen;
        // Registered in the constructor, which runs while the screen's fields are initialized,
        // before it is started, as registerForActivityResult requires.
        picker = screen.registerForActivityResult(new ActivityResultContracts.GetContent(), this::send);
    }

    /** Opens the system picker; the picked file is sent. */
    void pick() {
        // Any MIME type can be picked.
        picker.launch("*/*");
    }

    private String brandId() {
        return screen.getIntent().getStringExtra(ConversationActivity.EXTRA_BRAND_ID);
    }

    /** The account's file storage, as "//host". */
    private String storage(MessagingComponents components) {
        // For example, a "swift" setting of "host" gives "//host".
        return "//" + components.accountsController.getAccountSetting(brandId(), "swift");
    }

    /** Sends the picked file; none (the picker closed), or one that can't be read or is too big, sends nothing. */
    private void send(Uri uri) {
        if (uri == null) {
            return;
        }
        MessagingComponents components = MessagingEngine.getInstance().getSession();
        String brandId = brandId();
        // A type the resolver doesn't know is null and goes the document path.
        String mimeType = screen.getContentResolver().getType(uri);
        try {
            if (mimeType != null && mimeType.startsWith("audio/")) {
                byte[] voice;
                // The whole file is read into memory; the stream is closed even if reading fails.
                try (InputStream in = screen.getContentResolver().openInputStream(uri)) {
                    voice = Okio.buffer(Okio.source(in)).readByteArray();
                }
                new VoiceMessageCommand(components, brandId, brandId, null, null, "", brandId, new MaskedMessage("", "", "", false), mimeType)
                        .sendVoiceData(FileUtils.copyFileToLocalFolder(uri, screen, brandId, voice), mimeType, Base64.encodeToString(voice, Base64.NO_WRAP));
                return;
            }
            UploadDocumentTaskBundle bundle = new UploadDocumentTaskBundle().setUri(uri).setFileName(displayName(uri));
            bundle.withPath(brandId).withName(storage(components)).withSource(new UploadSource(null));
            UploadDocumentTask upload = new UploadDocumentTask(screen, bundle.resolveFileInfo(0, screen), null, false);
            // The listener is set before the task is run, so the publish after the upload isn't
            // missed.
            upload.setListener(SendFileCommand.PUBLISH_WHEN_UPLOADED);
            upload.onConnectionAvailable();
        } catch (IOException | FileSharingException e) {
            AppLogger.INSTANCE.warningThrowable(TAG, "File not sent", e);
        }
    }

    /** The picked file's name, which its message shows as the caption. */
    private String displayName(Uri uri) {
        try (Cursor cursor = screen.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // With no cursor or no row, the URI's last path segment is the name.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : uri.getLastPathSegment();
        }
    }

    /**
     * A file bubble was tapped: a file that is not on the device is downloaded first (a document as
     * its type, any other as a picture; a closed conversation's through the history service),
     * then it is opened.
     */
    public void onFileClicked(ChatMessage message, FileEntry file) {
        // A local path whose file is gone falls through to a new download.
        if (file.getLocalUrl() != null && new File(file.getLocalUrl()).isFile()) {
            open(file.getLocalUrl(), file.getFileType());
            return;
        }
        MessagingComponents components = MessagingEngine.getInstance().getSession();
        components.dialogs.loadDialog(message.getDialogId()).setResultListener(dialog -> {
            DocumentTaskParams params = new DocumentTaskParams().setContainerName(brandId()).setContext(screen.getApplicationContext())
                    .withPath(file.getSwiftPath()).withName(storage(components)).withSource(new UploadSource(null));
            DocumentType type = DocumentType.fromString(file.getFileType());
            // A file type DocumentType doesn't know is downloaded as a picture.
            BackgroundTask download = type != null ? new DownloadDocumentTask(params, type) : new ImageDownloadTask(params);
            // Only a closed dialog passes its conversation id; an open or unknown one passes null.
            download.download(file.getRowId(), dialog != null && dialog.isClosed() ? dialog.getConversationId() : null,
                    new ResultCallback<String, Exception>() {
                        @Override
                        public void onSuccess(String path) {
                            // The file message is refreshed before the file opens, so its bubble
                            // shows the downloaded file.
                            components.messages.refreshFileMessage(file.getRelatedMessageRowId());
                            screen.runOnUiThread(() -> open(path, file.getFileType()));
                        }

                        @Override
                        public void onError(Exception error) {
                            AppLogger.INSTANCE.warningThrowable(TAG, "File not downloaded", error);
                        }
                    });
        }).execute();
    }

    /** Plays an audio file; opens any other with a view intent. */
    private void open(String path, String fileType) {
        // Locale.ROOT keeps the lowercasing locale-independent: "MP3" gives "mp3" in any locale.
        String extension = fileType == null ? "" : fileType.toLowerCase(Locale.ROOT);
        if (FileExtensions.getAudioExtensions().contains(extension)) {
            play(path);
            return;
        }
        // The authority must be a declared FileProvider authority; a path outside its roots throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(screen, screen.getPackageName() + ".files", new File(path));
        // An unknown extension gives a null MIME type, and the intent goes without one.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            screen.startActivity(view);
        } catch (ActivityNotFoundException e) {
            AppLogger.INSTANCE.warningThrowable(TAG, "No app opens " + path, e);
        }
    }

    /** Plays the audio file, stopping the one that plays; a file that doesn't play is logged. */
    private void play(String path) {
        MediaPlayer player = new MediaPlayer();
        // Stopping this player means releasing it.
        AudioPlayable playable = player::release;
        // Registered before it prepares, so the player already playing stops first.
        playing.addPlayingAndStopOthers(playable);
        // A finished player is released and dropped from what plays.
        player.setOnCompletionListener(done -> playing.stopPlaying(playable));
        try {
            player.setDataSource(path);
            // Prepares synchronously, on the calling thread.
            player.prepare();
            player.start();
        } catch (IOException e) {
            // A player that fails is released and dropped at once.
            playing.stopPlaying(playable);
            AppLogger.INSTANCE.warningThrowable(TAG, "Can't play " + path, e);
        }
    }
}
