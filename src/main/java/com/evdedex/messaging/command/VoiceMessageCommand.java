/*
 * Sends a voice recording as a file message stored with the CONSUMER_VOICE source type, and keeps
 * the recording as a data URI.
 */
package com.evdedex.messaging.command;

import com.evdedex.infra.utils.MaskedMessage;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.model.ChatMessage;

/**
 * See {@link SendFileCommand}
 */
public class VoiceMessageCommand extends SendFileCommand {

    /**
     * MIME type written into the data URI.
     */
    private String mimeType;

    public VoiceMessageCommand(MessagingComponents controller,
                               String targetId,
                               String messageBrandId,
                               String consumerId,
                               String eventId,
                               String msgText,
                               String brandId,
                               MaskedMessage messageSource,
                               String mimeType) {
        super(controller, targetId, messageBrandId, consumerId, eventId, msgText, brandId, messageSource);

        this.mimeType = mimeType;
    }

    /**
     * Every voice message gets this type, masked or not.
     */
    @Override
    protected ChatMessage.MessageSource getMessageType(MaskedMessage messageSource) {
        return ChatMessage.MessageSource.CONSUMER_VOICE;
    }

    @Override
    public void sendVoiceData(String voicePath, String voiceFileMimeType, String base64EncodedVoice) {
        super.sendVoiceData(voicePath, voiceFileMimeType, base64EncodedVoice);

        // The URI takes the MIME type given to the constructor, not voiceFileMimeType: "audio/mp4"
        // with "AAAA" gives "data:audio/mp4;base64,AAAA".
        this.fileData = "data:" + mimeType + ";base64," + base64EncodedVoice;
    }
}
