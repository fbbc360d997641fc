package com.evdedex.messaging.command;

import com.evdedex.conversation.data.ArrayHolder;
import com.evdedex.infra.utils.MaskedMessage;
import com.evdedex.infra.utils.SendingCallback;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.model.ChatMessage;

/**
 * {@link SendMessageCommand} for a given dialog id that sends right away, ignoring the given key.
 */
public class DialogUpdateCommand extends SendMessageCommand {

    public DialogUpdateCommand(MessagingComponents session, String dialogId, String targetId, String originalMessage, SendingCallback cb) {
        super(session, targetId, originalMessage, cb);
        // dialogId is set only after the parent constructor has run.
        this.dialogId = dialogId;
    }

    public DialogUpdateCommand(MessagingComponents session, String dialogId, String targetId, String originalMessage, SendingCallback cb, ArrayHolder metadata) {
        this(session, dialogId, targetId, originalMessage, cb);
        // Same as the five-argument form, plus the message's metadata.
        this.metadata = metadata;
    }

    @Override
    protected void sendWithKey(String key, SendingCallback callback) {
        // Sends at once. The key and the callback argument are ignored.
        sendMessage();
    }

    /** The stored message that is sent again, by its event id. */
    public DialogUpdateCommand setEventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

    /** The stored message's own row goes back to PENDING and is published again; no row is added. */
    @Override
    protected void addMessageToDBAndSend(String dialogId, MaskedMessage messageSource) {
        controller.messages.updateState(eventId, ChatMessage.MessageState.PENDING);
        sendMessageIfDialogIsOpen();
    }
}
