package com.evdedex.conversation.data;

import org.json.JSONObject;

/**
 * Base of the dialog models: the channel that a dialog runs on.
 */
public class ContentMessage {

    public enum ChannelType {
        MESSAGING, COBROWSE;

        /**
         * Ignores case; anything unknown is MESSAGING.
         */
        public static ChannelType fromString(String name) {
            for (ChannelType type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return MESSAGING;
        }
    }

    public ChannelType channelType;

    /**
     * This leaves channelType null, so getChannelType returns null until it is set.
     */
    public ContentMessage() {
    }

    public ContentMessage(JSONObject json) {
        channelType = ChannelType.fromString(json.optString("channelType"));
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    /**
     * A cobrowse dialog becomes CobrowseDialogData, any other a DialogData.
     */
    public static DialogData fromJson(JSONObject json, String conversationId) {
        // An unknown, empty or missing channelType falls back to MESSAGING, so only an explicit
        // cobrowse value builds CobrowseDialogData.
        if (ChannelType.fromString(json.optString("channelType")) == ChannelType.COBROWSE) {
            return new CobrowseDialogData(json, conversationId);
        }
        return new DialogData(json, conversationId);
    }
}
