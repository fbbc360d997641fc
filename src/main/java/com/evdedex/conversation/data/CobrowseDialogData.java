package com.evdedex.conversation.data;

import org.json.JSONObject;

public class CobrowseDialogData extends DialogData {

    public final String metaDataJson;

    protected CobrowseDialogData(JSONObject json, String conversationId) {
        super(json, conversationId);

        // channelType was already parsed by the parent constructor; any other channel is rejected.
        // metaDataJson holds the raw metaData JSON text, or null.
        if (!ChannelType.COBROWSE.equals(channelType)) {
            throw new IllegalArgumentException("Channel passed to CobrowseDialogData was not ChannelType.COBROWSE!");
        }

        JSONObject metaData = json.optJSONObject("metaData");
        metaDataJson = metaData != null ? metaData.toString() : null;
    }
}
