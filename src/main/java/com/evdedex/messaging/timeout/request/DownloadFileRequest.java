/*
 * Downloads a file over HTTPS into memory and hands its bytes to a callback. execute builds the
 * URL from basePath, fileName and the query parameters the TempUrlParams adds, then sends a
 * StreamRequest with the given headers. On a response it copies the whole body into a byte array
 * before calling onSuccess. A transport failure or read failure goes to onError instead.
 */
package com.evdedex.messaging.timeout.request;

import android.net.Uri;

import com.evdedex.conversation.data.TempUrlParams;
import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.Task;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.http.HttpHandler;
import com.evdedex.infra.network.http.request.StreamRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Response;

public class DownloadFileRequest implements Task {
    private final static String TAG = "DownloadFileRequest";

    private String fileName;
    private TempUrlParams authenticator;
    /**
     * Required, since both outcome paths call it without a null check.
     */
    private ResultCallback<byte[], Exception> callback;
    private String basePath;
    private List<String> headers;

    public DownloadFileRequest(String basePath, String fileName, TempUrlParams authenticator
            , List<String> headers, ResultCallback<byte[], Exception> callback) {
        this.fileName = fileName;
        this.authenticator = authenticator;
        this.callback = callback;
        this.basePath = basePath;
        this.headers = headers;
    }

    @Override
    public void execute() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        // basePath and fileName are joined as-is, with no separator added between them. basePath
        // holds the host ("//host[:port]"), so both go in encoded, as in UploadFileRequest.
        builder.encodedPath(basePath + fileName);
        // The authenticator's parameters must be added before build() so they are part of the URL
        // the request uses.
        authenticator.addParams(builder);

        StreamRequest request = new StreamRequest(builder.build().toString());
        request.setTimeout(30000);
        request.setHeaders(headers);
        AppLogger.INSTANCE.debug(TAG, "Downloading file from swift...");

        request.setCallback(new ResultCallback<Response, Exception>() {
            @Override
            public void onSuccess(Response responseBody) {
                InputStream inputStream = responseBody.body().byteStream();
                // The body is read in 16384-byte chunks until read returns -1. For example, a
                // 40000-byte file takes reads of 16384, 16384 and 7232 bytes. The whole file is
                // held in memory, so its size bounds memory use.
                try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()){
                    AppLogger.INSTANCE.debug(TAG, "Downloading file from swift....  ");
                    byte[] buffer = new byte[16384];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    outputStream.flush();
                    byte[] byteArray = outputStream.toByteArray();
                    AppLogger.INSTANCE.debug(TAG, "Downloading file from swift - byteArray.length  = " + byteArray.length);
                    callback.onSuccess(byteArray);
                } catch (IOException e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onError(Exception error) {
                callback.onError(error);
            }
        });

        HttpHandler.execute(request);
    }
}
