package com.evdedex.messaging.background;

import android.net.Uri;

import com.evdedex.conversation.data.TempUrlParams;
import com.evdedex.conversation.model.FileUrlData;
import com.evdedex.conversation.model.FileUrlListener;
import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.database.model.files.LoadStatus;
import com.evdedex.infra.network.socket.SocketManager;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.MessagingEngine;
import com.evdedex.messaging.background.upload.DocumentTaskParams;
import com.evdedex.messaging.request.conversation.GetUrlForDownloadRequest;
import com.evdedex.messaging.timeout.request.DownloadFileRequest;
import com.evdedex.messaging.timeout.request.IncaGetFileUrlRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The download of a shared file: its URL is asked over the socket (or from the history service,
 * for a closed conversation), its bytes are fetched and saved by the subclass, and its file row
 * gets the saved path. The params give the brand (container name), the file's relative path
 * (path), the storage host as "//host" (name) and the request's header lines (source).
 */
public abstract class BackgroundTask {

    protected DocumentTaskParams params;

    public BackgroundTask(DocumentTaskParams params) {
        this.params = params;
    }

    /** Saves the bytes and gives the saved file's path, or null if they can't be saved. */
    protected abstract String saveToDisk(byte[] byteArray);

    /**
     * Downloads the file of the file row. closedConversationId names the closed conversation the
     * file was shared in, whose files the history service gives, or is null. The callback gets the
     * saved file's path.
     */
    public void download(long fileRowId, String closedConversationId, ResultCallback<String, Exception> callback) {
        MessagingComponents session = MessagingEngine.getInstance().getSession();
        // Marked PROCESSING before the URL is asked. Every path then ends through saver, in
        // COMPLETED or FAILED.
        session.fileTable.setLoadStatus(fileRowId, LoadStatus.PROCESSING);
        ResultCallback<byte[], Exception> saver = new ResultCallback<byte[], Exception>() {
            @Override
            public void onSuccess(byte[] bytes) {
                String path = saveToDisk(bytes);
                if (path == null) {
                    // A failed save goes the error way, so the row ends FAILED rather than left
                    // PROCESSING.
                    onError(new IOException("Failed to save " + params.getPath()));
                    return;
                }
                // The local path is written before COMPLETED is set, so a reader that sees
                // COMPLETED finds the path.
                session.fileTable.setLocalUrl(fileRowId, path).execute();
                session.fileTable.setLoadStatus(fileRowId, LoadStatus.COMPLETED);
                callback.onSuccess(path);
            }

            @Override
            public void onError(Exception error) {
                session.fileTable.setLoadStatus(fileRowId, LoadStatus.FAILED);
                callback.onError(error);
            }
        };
        // Files of a closed conversation come from the history service as a signed URL. Open ones
        // are asked over the socket.
        if (closedConversationId != null) {
            new IncaGetFileUrlRequest(session, params.getContainerName(), closedConversationId, params.getPath(),
                    new ResultCallback<Uri, Exception>() {
                        @Override
                        public void onSuccess(Uri url) {
                            try {
                                // Only temp_url_sig and temp_url_expires are carried into the
                                // download. Any other query parameter of the URL is dropped. A
                                // missing one is put as null, and the JSON library leaves that key
                                // out.
                                TempUrlParams signature = new TempUrlParams(new JSONObject()
                                        .put("temp_url_sig", url.getQueryParameter("temp_url_sig"))
                                        .put("temp_url_expires", url.getQueryParameter("temp_url_expires")));
                                // The host is rebuilt as "//" plus the authority, the same form as
                                // params.getName().
                                new DownloadFileRequest("//" + url.getEncodedAuthority(), url.getEncodedPath(), signature,
                                        params.getSource().settings, saver).execute();
                            } catch (JSONException e) {
                                // A JSON failure goes through saver, so the row is marked FAILED.
                                saver.onError(e);
                            }
                        }

                        @Override
                        public void onError(Exception error) {
                            saver.onError(error);
                        }
                    }).execute();
        } else {
            SocketManager.getInstance().send(new GetUrlForDownloadRequest(session, params.getContainerName(), params.getPath(),
                    new FileUrlListener() {
                        @Override
                        public void onFileUrl(FileUrlData data) {
                            // For an open conversation the host comes from the params, and the
                            // path and signature from the socket reply.
                            new DownloadFileRequest(params.getName(), data.relativePath, data.queryParams,
                                    params.getSource().settings, saver).execute();
                        }

                        @Override
                        public void onError(String error) {
                            // The socket's error text is wrapped so that saver can mark the row
                            // FAILED.
                            saver.onError(new Exception(error));
                        }
                    }));
        }
    }
}
