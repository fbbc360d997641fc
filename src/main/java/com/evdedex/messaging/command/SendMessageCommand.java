package com.evdedex.messaging.command;

import com.evdedex.conversation.data.ArrayHolder;
import com.evdedex.conversation.data.ContentType;
import com.evdedex.api.response.types.ConversationStatus;
import com.evdedex.api.response.types.LegacyConversationStatus;
import com.evdedex.requests.NamedRequest;
import com.evdedex.infra.ResultCallback;
import com.evdedex.infra.Task;
import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.socket.SocketManager;
import com.evdedex.infra.utils.CryptoVersion;
import com.evdedex.infra.utils.IdGenerator;
import com.evdedex.infra.utils.MaskedMessage;
import com.evdedex.infra.utils.SendingCallback;
import com.evdedex.infra.utils.UrlUtils;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.model.ConversationRecord;
import com.evdedex.messaging.model.DialogEntity;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.messaging.timeout.MessageTimeoutQueue;
import com.evdedex.messaging.request.conversation.MessageEntity;
import com.evdedex.messaging.request.conversation.NewConversationRequest;
import com.evdedex.publish.message.TextMessage;

/**
 * Command for sending a regular message.
 */
public class SendMessageCommand implements Task {

    protected final MessagingComponents controller;
    protected String eventId;
    protected String brandId;
    protected String consumerId;
    protected String targetId;
    protected MaskedMessage messageSource;
    protected ArrayHolder metadata;
    /** The dialog that sendMessage stores and sends the message on. */
    protected String dialogId;
    /** The text of a message that is sent again. */
    protected TextMessage message;
    /** The callback of a message that is sent again. */
    private SendingCallback callback;

    public SendMessageCommand(MessagingComponents controller, String targetId, String brandId, MaskedMessage messageSource) {
        this.controller = controller;
        this.brandId = brandId;
        this.targetId = targetId;
        this.messageSource = messageSource;
    }

    public SendMessageCommand(MessagingComponents controller, String targetId, String brandId, MaskedMessage messageSource, ArrayHolder metadata) {
        this(controller, targetId, brandId, messageSource);

        this.metadata = metadata;
    }

    /**
     * Sends a message's text again, as a message of the target (the key it is sent with); the
     * subclass names the dialog.
     */
    public SendMessageCommand(MessagingComponents controller, String targetId, String text, SendingCallback callback) {
        this(controller, targetId, targetId, new MaskedMessage(text, text, text, false));
        message = new TextMessage(text);
        this.callback = callback;
    }

    /** Sends the message as a new one is sent, once the key that it is sent with is known. */
    protected void sendWithKey(String key, SendingCallback callback) {
        send();
    }

    /** Stores the message on the command's dialog and publishes it if that dialog is the open one. */
    protected void sendMessage() {
        consumerId = controller.users.getConsumerId(targetId);
        addMessageToDBAndSend(dialogId, messageSource);
    }

    /**
     * A message sent again goes through sendWithKey with its key (the target); a new one is sent
     * on the open or a new conversation.
     */
    @Override
    public void execute() {
        if (message != null) {
            sendWithKey(targetId, callback);
        } else {
            send();
        }
    }

    private void send() {
        DialogEntity dialog = controller.dialogs.getActiveDialog();
        // A conversation may be open without an active dialog; in that case it is resolved first
        // and the message is sent on a new conversation.
        ConversationRecord openConversation = controller.conversations.getConversation(targetId);
        // A conversation in the OPEN state counts, and so does a PENDING one (its new-conversation
        // request on its way): the message waits on its pending dialog. A missing record or any
        // other state sends the message on a new conversation.
        boolean isThereAnOpenConversation = openConversation != null
                && (openConversation.getState() == ConversationStatus.OPEN || openConversation.getState() == ConversationStatus.PENDING);
        // Read on every execute; createChatMessage uses it as the originator of the stored
        // message.
        consumerId = controller.users.getConsumerId(targetId);

        if (!isThereAnOpenConversation) {
            sendOnNewConversation();
        } else if (dialog == null) {
            AppLogger.instance.warning("SendMessageCommand", "'Zombie Conversation' state occurred (One conversation is open without open dialogs) while the consumer is trying to send a message! " +
                    "Closing this conversation and open a new one....");
            // Both outcomes of the resolve continue with a new conversation, so the message is
            // still sent when resolving fails.
            ResolveConversationCommand resolveConversationTask = new ResolveConversationCommand(controller.conversations, targetId, controller.accounts.getAccount(brandId));
            resolveConversationTask.setListener(new ResultCallback<String, Throwable>() {
                @Override
                public void onSuccess(String result) {
                    sendOnNewConversation();
                }

                @Override
                public void onError(Throwable error) {
                    //lets let the new-conversation request try to do its thing
                    AppLogger.instance.errorThrowable("SendMessageCommand", ErrorCodes.ERR_000000A7, "Failed to resolve conversation before creating a new one, continuing with creating anyway", error);
                    sendOnNewConversation();
                }
            });
            resolveConversationTask.execute();
        } else {
            AppLogger.instance.debug("SendMessageCommand", "Send message - dialog = " + dialog.getDialogId() + ", " + dialog.getState());
            // CLOSE starts a new conversation. QUEUED, PENDING and OPEN reuse the active dialog's
            // id for the stored message.
            switch (dialog.getState()) {
                case CLOSE:
                    sendOnNewConversation();

                    break;
                case QUEUED:
                case PENDING:
                case OPEN:
                    addMessageToDBAndSend(dialog.getDialogId(), messageSource);
                    break;
            }
        }
    }

    private void sendOnNewConversation() {
        // The new-conversation request is dispatched and the pending conversation and dialog exist
        // before the message is stored. The message is stored under "TEMP_DIALOG", and its event
        // waits on the pending dialog. While the account's socket is not open yet the request is
        // held by the conversation store, and sent when the session starts (PendingMessagesTask).
        NamedRequest request = createTempConversation();
        if (SocketManager.getInstance().isOpen(brandId)) {
            postEvent(request);
        } else {
            controller.conversations.holdRequest(request);
        }

        addMessageToDBAndSend("TEMP_DIALOG", messageSource);

        AppLogger.instance.debug("SendMessageCommand", "sendOnNewConversation: " + AppLogger.instance.mask(messageSource));
    }

    /**
     * Creates an empty new conversation event and dialog in the database.
     */
    protected NamedRequest createTempConversation() {
        NewConversationRequest request = createTempConversationWithDialog();
        // The pending conversation and dialog are both keyed by the id of the request just
        // created, which createConversation also recorded as the new-conversation request id.
        controller.conversations.createPendingConversation(targetId, brandId, request.getRequestId());
        controller.dialogs.createPendingDialog(targetId, brandId, request.getRequestId());

        return request;
    }

    private NewConversationRequest createTempConversationWithDialog() {
        return createConversation("TEMP_CONVERSATION", "TEMP_DIALOG", null);
    }

    protected NewConversationRequest createConversation(String conversationRecordId, String dialogId, Long skillId) {
        NewConversationRequest conversation = new NewConversationRequest(controller, targetId, brandId, conversationRecordId, dialogId);

        if (skillId != null)
            conversation.setSkillId(skillId);

        // Records which request is creating the conversation.
        controller.conversations.setNewConversationRequestId(conversation.getRequestId());

        return conversation;
    }


    public void postEvent(NamedRequest request) {
        SocketManager.getInstance().send(request);
    }


    protected void publishMessage(String dialogId, MessageEntity eventRequest) {
        SocketManager.getInstance().send(eventRequest);
        // The timeout is registered only after dispatch, keyed by the request id and carrying the
        // dialog and eventId so the stored message can be found again.
        controller.messages.timeoutQueue.addMessage(MessageTimeoutQueue.TimeoutType.PUBLISH, (int) eventRequest.getRequestId(), brandId, dialogId, eventId);
    }

    protected void sendMessageIfDialogIsOpen() {
        DialogEntity dialog = controller.dialogs.getActiveDialog();

        if (dialog != null) {
            AppLogger.instance.debug("SendMessageCommand", "sendMessageIfDialogIsOpen: " + dialog.getState());
            // OPEN publishes at once. PENDING only appends the event to the dialog's pending
            // events, and this method does not send it. Another state, or no active dialog (it
            // closed before the message could go out on it), fails the message.
            if (dialog.getState() == LegacyConversationStatus.OPEN) {
                MessageEntity msgEvent = createMessageEvent(controller, eventId, targetId, brandId, dialog.getDialogId(), dialog.getBrandId());
                publishMessage(dialog.getDialogId(), msgEvent);
            } else if (dialog.getState() == LegacyConversationStatus.PENDING) {
                MessageEntity msgEvent = createMessageEvent(controller, eventId, targetId, brandId, dialog.getDialogId(), dialog.getBrandId());
                dialog.getPendingEvents().add(msgEvent);
            } else {
                AppLogger.instance.error("SendMessageCommand", ErrorCodes.ERR_000000A8, "sendMessageIfDialogIsOpen: unhandled dialog state:" + dialog.getState());
                controller.messages.updateState(eventId, ChatMessage.MessageState.ERROR);
            }
        } else {
            AppLogger.instance.error("SendMessageCommand", ErrorCodes.ERR_000000A9, "sendMessageIfDialogIsOpen: Failed to find an active dialog!");
            controller.messages.updateState(eventId, ChatMessage.MessageState.ERROR);
        }
    }

    protected void addMessageToDBAndSend(String dialogId, MaskedMessage messageSource) {
        // A new id on every call. It must be set before createChatMessage, which reads it as the
        // message's event id. The same value goes into the server event and the timeout entry.
        eventId = IdGenerator.newId();
        AppLogger.instance.info("SendMessageCommand", "addMessageToDBAndSend: mEventId = " + eventId + " dialog ID = " + dialogId);

        ChatMessage chatMessage = createChatMessage(dialogId, messageSource);
        // The metadata is stored as the array's string form, and only when both the holder and its
        // array are non-null.
        if (metadata != null && metadata.getArray() != null) {
            chatMessage.setMetadata(metadata.getArray().toString());
        }

        // Save message to DB
        // This command is responsible for send the message to the server
        // Only in the case creating it succeeds
        // Sending runs only in the post-query after the insert, so the stored row exists before
        // the event is published or queued.
        controller.messages.addMessage(chatMessage, true)
                .setPostQuery(lastInsertMessageID -> onMessageSent(chatMessage, lastInsertMessageID))
                .execute();

        // When the message is masked, a local system message with its raw form (the notice of
        // the masking) is added so the user can see that it was masked.
        if (this.messageSource.isMasked()) {
            // The local copy gets a fresh id and a timestamp 1 ms later than the sent message. For
            // example, 1000 becomes 1001, so it orders directly after it.
            String randomId = IdGenerator.newId();
            ChatMessage clientSideMessage = new ChatMessage(chatMessage.getOriginatorId(), messageSource.getRawMessage(), chatMessage.getTimeStamp() + 1, chatMessage.getDialogId(), randomId, ChatMessage.MessageSource.SYSTEM_MASKED,
                    ChatMessage.MessageState.RECEIVED, -3, ContentType.text_plain.getMimeType(), CryptoVersion.NONE);
            controller.messages.addMessage(clientSideMessage, true)
                    .execute();
        }
    }

    private void onMessageSent(ChatMessage message, Long lastId) {
        AppLogger.instance.info("SendMessageCommand", "Send message, time: " + message.getTimeStamp());

        // Sends the message if the dialog is open, or hands it to the dialog if it is pending.
        sendMessageIfDialogIsOpen();
    }

    protected ChatMessage createChatMessage(String dialogId, MaskedMessage messageSource) {
        ChatMessage.MessageSource source;
        // Four sources come from two checks, masking and whether the stored text contains a URL.
        // For example, a masked text with a link gives CONSUMER_URL_MASKED.
        if (messageSource.isMasked()) {
            if (UrlUtils.containsUrl(messageSource.getDbMessage()))
                source = ChatMessage.MessageSource.CONSUMER_URL_MASKED;
            else
                source = ChatMessage.MessageSource.CONSUMER_MASKED;
        } else {
            if (UrlUtils.containsUrl(messageSource.getDbMessage()))
                source = ChatMessage.MessageSource.CONSUMER_URL;
            else
                source = ChatMessage.MessageSource.CONSUMER;
        }
        // Stored as PENDING with the current time; eventId must already be set.
        return new ChatMessage(
                consumerId,
                messageSource.getDbMessage(), System.currentTimeMillis(), dialogId, eventId,
                source,
                ChatMessage.MessageState.PENDING,
                CryptoVersion.NONE);
    }

    /**
     * Structures.MessageEntity creator.
     *
     * @param controller currently running MessagingController.
     * @param eventId ID of the message event.
     * @param uuid ID the conversation is looked up by.
     * @param consumerId consumerID.
     * @param dialogId ID of current dialog.
     * @param brandId ID of current brand.
     */
    protected MessageEntity createMessageEvent(MessagingComponents controller, String eventId, String uuid, String consumerId,
                                               String dialogId, String brandId) {
        MessageEntity event = new MessageEntity(controller, eventId, uuid, consumerId, dialogId, brandId);
        // The server receives getServerMessage, while the stored copy holds getDbMessage. Metadata
        // may be null.
        event.setMessage(messageSource.getServerMessage());
        event.setMetadata(metadata);

        return event;
    }

    /**
     * Null until addMessageToDBAndSend has run; each send replaces it.
     */
    public String getEventId() {
        return eventId;
    }
}
