/*
 * Asks for an upload URL for a file of a given name and size. It reuses BaseGetUrlRequest's
 * response handling, so the listener receives either the URL body or an error message.
 */
package com.evdedex.messaging.request.conversation;

import com.evdedex.conversation.model.FileUrlListener;
import com.evdedex.requests.GenerateUrlForUploadFileRequest;
import com.evdedex.messaging.MessagingComponents;

/**
 * A request for generating url for uploading content
 */
public class GetUrlForUploadRequest extends BaseGetUrlRequest {

    private int fileSize;
    private String fileName;

    public GetUrlForUploadRequest(MessagingComponents messaging, String accountKey, int fileSize, String fileName, FileUrlListener urlCallback) {
        super(messaging, accountKey, urlCallback);
        this.fileSize = fileSize;
        this.fileName = fileName;
    }

    @Override
    protected String buildBody() {
        // The name comes before the size here, the reverse of the constructor's argument order.
        return new GenerateUrlForUploadFileRequest(fileName, fileSize).serialize(getRequestId());
    }

    @Override
    protected String getName() {
        return "GetUrlForUploadRequest";
    }
}
