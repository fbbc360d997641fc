/*
 * Tracks per-request timeouts by posting delayed Android messages to a DispatchQueue and reporting
 * expiries to a TimeoutListener. Callers add a message under a request code when a request goes
 * out and remove it by that code when the answer arrives. Any message still queued when its delay
 * runs out reaches onHandleMessage, which calls the listener. The request code travels in
 * Message.what and is the only key used for removal, while the brand, dialog and conversation ids
 * travel in msg.obj.
 */
package com.evdedex.messaging.timeout;

import android.os.Message;

import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.utils.DispatchQueue;
import com.evdedex.infra.utils.DispatchQueueListener;
import com.evdedex.messaging.timeout.request.TimeoutListener;

public class MessageTimeoutQueue implements DispatchQueueListener {

    private final TimeoutListener listener;
    private DispatchQueue queue;

    public MessageTimeoutQueue(TimeoutListener listener) {
        this.listener = listener;
        queue = new DispatchQueue("MessageTimeoutQueue", 10);
        queue.setListener(this);
    }

    public void addMessage(TimeoutType type, int requestCode, String brandId, String dialogId, String conversationId) {
        addMessage(type, requestCode, brandId, dialogId, conversationId, 0);
    }

    /**
     * currentTimeout is added to the type's base delay. For example, with currentTimeout 5000 a
     * KEEP_ALIVE is posted with 20000 and a PUBLISH with 45000. A null type matches neither branch
     * and posts nothing.
     */
    public void addMessage(TimeoutType type, int requestCode, String brandId, String dialogId, String conversationId, int currentTimeout) {
        AppLogger.INSTANCE.debug("MessageTimeoutQueue", "Adding message. requestId: " + requestCode + " brandId: " + brandId + " dialogId: " + dialogId);

        Message msg = Message.obtain();
        msg.what = requestCode;
        msg.obj = new TimeoutMessageData(brandId, dialogId, type, conversationId);

        if(type == TimeoutType.PUBLISH) {
            queue.postMessage(msg, currentTimeout + 40000);
        } else if(type == TimeoutType.KEEP_ALIVE) {
            // Removing any earlier message under this code first leaves one pending keep-alive per
            // request code. PUBLISH messages are not deduplicated this way.
            removeMessage(requestCode);
            queue.postMessage(msg, currentTimeout + 15000);
        }

    }

    public void removeMessage(int requestCode) {
        AppLogger.INSTANCE.debug("MessageTimeoutQueue", "Remove message from queue. requestId: " + requestCode);
        queue.removeMessages(requestCode);
    }

    public void removeAllMessages() {
        AppLogger.INSTANCE.debug("MessageTimeoutQueue", "Remove all messages from queue.");
        queue.clear();
    }

    @Override
    public void onHandleMessage(Message msg) {
        int requestCode = msg.what;
        TimeoutMessageData data = (TimeoutMessageData) msg.obj;
        AppLogger.INSTANCE.debug("MessageTimeoutQueue", "Timeout expired on messages. Set state to Error. requestId: " + requestCode + " brandId: " + data.brandId + " conversationId: " + data.dialogId);

        // Only PUBLISH expiries also get onPublishTimeout, with the dialog id passed as the
        // conversationUUID argument. Every expiry then ends in onTimeout for the brand.
        if(data.type == TimeoutType.PUBLISH) {
            listener.onPublishTimeout(data.brandId, data.conversationId, data.dialogId);
        }

        listener.onTimeout(data.brandId);
    }

    private static class TimeoutMessageData {
        String brandId;
        String dialogId;
        TimeoutType type;
        String conversationId;

        public TimeoutMessageData(String brandId, String dialogId, TimeoutType type, String conversationId) {
            this.brandId = brandId;
            this.dialogId = dialogId;
            this.type = type;
            this.conversationId = conversationId;
        }
    }

    public enum TimeoutType {
        KEEP_ALIVE,
        PUBLISH
    }
}
