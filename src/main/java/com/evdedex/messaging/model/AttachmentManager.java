package com.evdedex.messaging.model;

import com.evdedex.api.sdk.AttachmentInfo;

import java.util.HashMap;

/**
 * The conversations in progress (as the AttachmentInfo that the host is given): a conversation
 * added once is reported started, and removing it reports it resolved with its close reason.
 */
public class AttachmentManager {

    public interface Listener {
        void onConversationStarted(AttachmentInfo conversation);

        void onConversationResolved(AttachmentInfo conversation);
    }

    private final HashMap<String, AttachmentInfo> active = new HashMap<>();
    private final Listener listener;

    public AttachmentManager(Listener listener) {
        this.listener = listener;
    }

    public void addAttachment(AttachmentInfo attachmentInfo) {
        synchronized (active) {
            // Conversations are keyed by file name; a second add under the same name replaces the
            // stored info but reports nothing.
            if (active.put(attachmentInfo.getFileName(), attachmentInfo) != null) {
                return;
            }
        }
        // The listener is called outside the lock.
        listener.onConversationStarted(attachmentInfo);
    }

    public void removeAttachment(AttachmentInfo attachmentInfo) {
        synchronized (active) {
            // Removing one that was never added, or was removed already, reports nothing.
            if (active.remove(attachmentInfo.getFileName()) == null) {
                return;
            }
        }
        // Reported with the info passed in, not the one that was stored.
        listener.onConversationResolved(attachmentInfo);
    }
}
