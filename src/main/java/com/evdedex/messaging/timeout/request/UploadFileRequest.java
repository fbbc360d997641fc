/*
 * Uploads a byte array by HTTP PUT to an https URL built from a path prefix and a path, with query
 * parameters added by a TempUrlParams. The constructor only stores its arguments, and all the work
 * happens in execute(). That method builds the URL, wraps the bytes in a body, sets the headers
 * and timeout, and passes the request to HttpHandler. The request's String/Exception result is
 * relayed unchanged to the caller's Object/Throwable callback.
 */
package com.evdedex.messaging.timeout.request;

import android.net.Uri;

import com.evdedex.conversation.data.TempUrlParams;
import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.Task;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.http.HttpHandler;
import com.evdedex.infra.network.http.body.BinaryBody;
import com.evdedex.infra.network.http.request.PutRequest;

import java.util.List;

/**
 * This class handles the http request upload file to swift.
 */
public class UploadFileRequest implements Task {

    private String path;
    private TempUrlParams authorizer;
    private ResultCallback<Object, Throwable> callback;
    private byte[] data;
    private List<String> headers;
    private String pathPrefix;
    /**
     * Used whenever the constructor receives a null timeout.
     */
    private int timeout = 30000;

    public UploadFileRequest(String pathPrefix, String path, TempUrlParams authorizer, List<String> headers, ResultCallback<Object, Throwable> callback, byte[] data, Integer timeout) {
        this.path = path;
        this.authorizer = authorizer;
        this.callback = callback;
        this.pathPrefix = pathPrefix;
        this.data = data;
        this.headers = headers;
        // A null Integer leaves the default of 30000 in place and is never unboxed.
        if (null != timeout) {
            this.timeout = timeout;
        }
    }

    @Override
    public void execute() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        // The prefix and path are joined with no separator, so "/a" and "b" give "/ab"; the prefix
        // must carry its own trailing slash. The prefix holds the host ("//host[:port]"), so both go
        // in encoded: path() would percent-encode a port's colon.
        builder.encodedPath(pathPrefix + this.path);
        // The authorizer writes its parameters into the same builder, so they appear in the URL
        // string built on the next line.
        this.authorizer.addParams(builder);

        PutRequest request = new PutRequest(builder.build().toString());
        // The body hands out the stored array itself, and getContent() returns the same bytes. The
        // content type is always "text/plain", whatever the data holds.
        request.setBody(new BinaryBody() {
            @Override
            public Object getContent() {
                return getData();
            }

            @Override
            public byte[] getData() {
                return UploadFileRequest.this.data;
            }

            @Override
            public String getContentType() {
                return "text/plain";
            }
        });
        request.setHeaders(headers);
        request.setTimeout(timeout);

        AppLogger.instance.debug("UploadFileRequest", "Sending upload file to swift with timeout: " + timeout);

        // Each outcome goes straight through, since a String is an Object and an Exception is a
        // Throwable.
        request.setCallback(new ResultCallback<String, Exception>() {
            @Override
            public void onSuccess(String resultText) {
                UploadFileRequest.this.callback.onSuccess(resultText);
            }

            @Override
            public void onError(Exception e) {
                UploadFileRequest.this.callback.onError(e);
            }
        });

        HttpHandler.execute(request);
    }
}
