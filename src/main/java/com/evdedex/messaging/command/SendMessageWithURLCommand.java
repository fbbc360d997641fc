/*
 * Sends a consumer message that carries a link preview, reusing the base command's choice of
 * conversation and dialog. Before storing, the message's database text is replaced by a JSON
 * object holding that text and the preview parts, so the stored row holds the JSON. The row is
 * inserted first, and only its post-query hands the event on, either publishing it on an open
 * dialog or adding it to a pending dialog's events. The text the server gets still comes from the
 * masked message's server form.
 */
package com.evdedex.messaging.command;

import com.evdedex.conversation.data.ContentType;
import com.evdedex.api.response.types.LegacyConversationStatus;
import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.utils.CryptoVersion;
import com.evdedex.infra.utils.IdGenerator;
import com.evdedex.infra.utils.MaskedMessage;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.model.DialogEntity;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.messaging.request.conversation.MessageEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command for sending a message with a URL.
 */
public class SendMessageWithURLCommand extends SendMessageCommand {

    private String title;
    private String originalUrl;

    private String description;
    private String imageUrl;
    private String siteNameUrl;

    /**
     * The preview parts are kept for buildMessageJson, which reads them each time the message is
     * stored.
     */
    public SendMessageWithURLCommand(MessagingComponents service, String targetId, String brandId, MaskedMessage messageSource, String originalUrl, String title, String description, String imageUrl, String siteNameUrl) {
        super(service, targetId, brandId, messageSource);

        this.brandId = brandId;
        this.targetId = targetId;
        this.messageSource = messageSource;
        this.description = description;
        this.title = title;
        this.originalUrl = originalUrl;
        this.imageUrl = imageUrl;
        this.siteNameUrl = siteNameUrl;
    }

    /**
     * Nests the preview parts under "message_with_url"; org.json drops a key whose value is null,
     * so a missing image URL leaves out "image_url". For example, text "see link" with title
     * "Docs" gives {"message_with_url":{"title":"Docs","original_message":"see link",...}}. On a
     * JSONException it logs and returns null.
     */
    private JSONObject buildMessageJson(String message) {
        try {
            JSONObject jobj = new JSONObject();
            JSONObject messageJson = new JSONObject();
            messageJson.put("title", title);
            messageJson.put("description", description);
            messageJson.put("image_url", imageUrl);
            messageJson.put("original_message", message);
            messageJson.put("original_url_to_parse", originalUrl);
            messageJson.put("site_name_url_to_parse", siteNameUrl);

            jobj.put("message_with_url", messageJson);
            return jobj;

        } catch (JSONException e) {
            AppLogger.instance.errorThrowable("SendMessageWithURLCommand", ErrorCodes.ERR_000000D4, "generateJSON exception", e);
            return null;
        }
    }

    /**
     * Unlike the base version, a PENDING dialog gets an event with no dialog or brand id. Any
     * other state, or no active dialog, leaves the stored message as it is without marking it
     * ERROR.
     */
    @Override
    protected void sendMessageIfDialogIsOpen() {
        DialogEntity dialog = controller.dialogs.getActiveDialog();

        if (dialog != null) {
            AppLogger.instance.debug("SendMessageWithURLCommand", "sendMessageIfDialogIsOpen: " + dialog.getState());
            if (dialog.getState() == LegacyConversationStatus.OPEN) {
                MessageEntity msgEvent = createMessageEvent(controller, eventId, targetId, brandId, dialog.getDialogId(), dialog.getBrandId());
                publishMessage(dialog.getDialogId(), msgEvent);
            } else if (dialog.getState() == LegacyConversationStatus.PENDING) {
                MessageEntity msgEvent = createMessageEvent(controller, eventId, targetId, brandId, null, null);
                dialog.getPendingEvents().add(msgEvent);
            }
        }
    }

    /**
     * The source type is always a URL type, whatever the text holds, and only masking splits it:
     * masked gives CONSUMER_URL_MASKED, otherwise CONSUMER_URL.
     */
    @Override
    protected ChatMessage createChatMessage(String dialogId, MaskedMessage messageSource) {
        return new ChatMessage(consumerId,
                messageSource.getDbMessage(), System.currentTimeMillis(), dialogId, eventId,
                messageSource.isMasked() ? ChatMessage.MessageSource.CONSUMER_URL_MASKED : ChatMessage.MessageSource.CONSUMER_URL,
                ChatMessage.MessageState.PENDING,
                CryptoVersion.NONE);
    }

    @Override
    protected void addMessageToDBAndSend(String dialogId, MaskedMessage messageSource) {

        // The JSON is set into the masked message itself, so createChatMessage below reads the
        // JSON as the database text.
        JSONObject messageInJson = buildMessageJson(messageSource.getDbMessage());
        messageSource.setDbMessage(messageInJson.toString());

        // A fresh event id is drawn before the chat message is built, since both the stored row
        // and the later event carry it.
        eventId = IdGenerator.newId();

        AppLogger.instance.info("SendMessageWithURLCommand", "addMessageWithURLToDBAndSend: mEventId = " + eventId + " conversation id = " + dialogId);

        ChatMessage chatMessage = createChatMessage(dialogId, messageSource);

        AppLogger.instance.info("SendMessageWithURLCommand", "addMessageWithURLToDBAndSend: chatMessage.MessageType = " + chatMessage.getMessageType() + " MessageState() = " + chatMessage.getMessageState());

        // Save message to DB
        // This command is responsible for send the message to the server
        // Only in the case creating it succeeds
        // As in the base class, sending waits for the insert's post-query. No metadata is attached
        // on this path.
        controller.messages.addMessage(chatMessage, true)
                .setPostQuery(lastInsertMessageID -> onMessageSent(chatMessage, lastInsertMessageID))
                .execute();

        // When the message is masked, a local system message with its raw form (the notice of
        // the masking) is added so the user can see that it was masked.
        if (this.messageSource.isMasked()) {
            String randomId = IdGenerator.newId();
            // The raw text is kept as a local system note one millisecond after the sent message,
            // so it orders right after it.
            ChatMessage clientSideMessage = new ChatMessage(chatMessage.getOriginatorId(), messageSource.getRawMessage(), chatMessage.getTimeStamp() + 1, chatMessage.getDialogId(), randomId, ChatMessage.MessageSource.SYSTEM_MASKED,
                    ChatMessage.MessageState.RECEIVED, -3,
                    ContentType.text_plain.getMimeType(),
                    CryptoVersion.NONE);
            controller.messages.addMessage(clientSideMessage, true)
                    .execute();
        }
    }

    /**
     * Runs after the insert and calls the overriding dialog-state step above.
     */
    private void onMessageSent(ChatMessage message, Long lastId) {
        AppLogger.instance.info("SendMessageWithURLCommand", "Send message, time: " + message.getTimeStamp());

        // Sends the message if the dialog is open, or hands it to the dialog if it is pending.
        sendMessageIfDialogIsOpen();
    }

}
