/*
 * Resends a dialog update whose stored text is a JSON wrapper, putting the wrapped original text
 * back into the outgoing message event.
 */
package com.evdedex.messaging.command;

import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.utils.SendingCallback;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.request.conversation.MessageEntity;

import org.json.JSONObject;

public class ResendURLMessageCommand extends DialogUpdateCommand {

    public ResendURLMessageCommand(MessagingComponents session, String dialogId, String targetId, String originalMessage, SendingCallback cb) {
        super(session, dialogId, targetId, originalMessage, cb);
    }

    @Override
    protected MessageEntity createMessageEvent(MessagingComponents session, String sendKey, String cmd, String msg, String conversationId, String dialogId) {
        MessageEntity event = super.createMessageEvent(session, sendKey, cmd, msg, conversationId, dialogId);
        // Reads the text from the command's message field, not from the msg argument, and then
        // replaces the event's message with the result.
        String originalMessage = extractOriginalMessage(message.getText());
        event.setMessage(originalMessage);
        return event;
    }

    private String extractOriginalMessage(String message) {
    	try{
	        JSONObject messageWithUrlJSON = new JSONObject(message);
	        // For {"message_with_url":{"original_message":"hi"}} this yields hi.
	        JSONObject urlMessageJSON = messageWithUrlJSON.getJSONObject("message_with_url");
	        return urlMessageJSON.getString("original_message");
         }catch (Exception e){
        	 AppLogger.INSTANCE.error("ResendURLMessageCommand", ErrorCodes.ERR_000000D5, " cannot parse json " + AppLogger.INSTANCE.mask(message), e);
        	 // Any parse failure, including a missing key, logs the masked text and returns the
        	 // whole text unchanged.
        	 return message;
         }
    }

}
