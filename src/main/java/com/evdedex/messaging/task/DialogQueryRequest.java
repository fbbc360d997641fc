package com.evdedex.messaging.task;

import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.model.ConversationData;
import com.evdedex.messaging.model.ConversationUtils;
import com.evdedex.messaging.model.DialogEntity;
import com.evdedex.messaging.timeout.request.QueryMessagesRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fetches the dialogs of conversations from the server they came from.
 */
public class DialogQueryRequest {

    /**
     * Where a conversation's data came from: the live subscription (UMS) or the history (INCA).
     */
    public enum ConversationSource {
        UMS, INCA
    }

    private final MessagingComponents components;

    public DialogQueryRequest(MessagingComponents components) {
        this.components = components;
    }

    /** Fetches the messages of each dialog of the live and the history conversations (either list may be null). */
    public void fetchConversations(String brandId, List<ConversationData> live, List<ConversationData> history) {
        // Arrays.asList accepts null elements, so a null list is skipped in the inner loop instead
        // of failing here.
        for (List<ConversationData> conversations : Arrays.asList(live, history)) {
            for (int i = 0; conversations != null && i < conversations.size(); i++) {
                for (DialogEntity dialog : ConversationUtils.extractDialogs(conversations.get(i))) {
                    // Every dialog of a conversation is fetched by the source of its conversation.
                    fetch(dialog, conversations.get(i).source);
                }
            }
        }
    }

    /** Fetches a closed conversation's messages (those of all its dialogs) from the history. */
    public void fetchConversation(String conversationId) {
        ArrayList<DialogEntity> dialogs = components.dialogs.getDialogsForConversation(conversationId).executeSync();
        // A conversation with no stored dialogs fetches nothing.
        if (!dialogs.isEmpty()) {
            fetch(dialogs.get(0), ConversationSource.INCA);
        }
    }

    private void fetch(DialogEntity dialog, ConversationSource source) {
        if (source == ConversationSource.INCA) {
            new QueryMessagesRequest(components, dialog.getBrandId(), dialog.getConversationId(), dialog.getDialogId(), true).execute();
        } else {
            components.getController().queryMessages(components, dialog.getBrandId(), dialog.getConversationId(), dialog.getDialogId(),
                    Math.max(dialog.getSequence(), 0), true);
        }
    }
}
