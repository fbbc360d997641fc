package com.evdedex.infra.campaign;

/** A campaign's message for the welcome place of the conversation. */
public class CampaignMessage {

    /**
     * First-time conversation is the only campaign kind, so a new kind needs a new constant.
     */
    public enum CampaignType {
        FIRST_TIME_CONVERSATION
    }

    private final CampaignType type;
    private final String message;

    public CampaignMessage(CampaignType type, String message) {
        this.type = type;
        this.message = message;
    }

    public CampaignType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
