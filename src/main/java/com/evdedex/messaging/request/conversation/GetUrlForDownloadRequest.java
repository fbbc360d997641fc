/*
 * Asks for a download URL for one file id. It reuses BaseGetUrlRequest's response handling and
 * listener calls; only the body and the name differ.
 */
package com.evdedex.messaging.request.conversation;

import com.evdedex.conversation.model.FileUrlListener;
import com.evdedex.requests.GenerateUrlForDownloadFileRequest;
import com.evdedex.messaging.MessagingComponents;

/**
 * A request for generating url for downloading content
 */
public class GetUrlForDownloadRequest extends BaseGetUrlRequest {

    private String fileId;

    public GetUrlForDownloadRequest(MessagingComponents messaging, String accountKey, String fileId, FileUrlListener urlCallback) {
        super(messaging, accountKey, urlCallback);
        this.fileId = fileId;
    }

    @Override
    protected String buildBody() {
        // The body carries just the file id, serialized with the request id.
        return new GenerateUrlForDownloadFileRequest(fileId).serialize(getRequestId());
    }

    @Override
    protected String getName() {
        return "GetUrlForDownloadRequest";
    }
}
