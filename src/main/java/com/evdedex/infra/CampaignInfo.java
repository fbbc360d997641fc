package com.evdedex.infra;

import org.json.JSONObject;

/**
 * The campaign and engagement that a new conversation is asked for under, with the context of the
 * visit that the campaign was shown in.
 */
public class CampaignInfo {

    /**
     * Every field is set once from the JSON and never changes.
     */
    private final String campaignId;
    private final String engagementId;
    private final String interactionContextId;
    private final String sessionId;
    private final String visitorId;
    private final boolean mobileApp;

    public CampaignInfo(JSONObject json) {
        // Missing ids stay null, not empty strings, so an absent id can be told apart.
        campaignId = json.optString("campaignId", null);
        engagementId = json.optString("engagementId", null);
        interactionContextId = json.optString("interactionContextId", null);
        sessionId = json.optString("sessionId", null);
        visitorId = json.optString("visitorId", null);
        // A missing mobileApp counts as true, so only an explicit false marks a web visit.
        mobileApp = json.optBoolean("mobileApp", true);
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getEngagementId() {
        return engagementId;
    }

    public String getInteractionContextId() {
        return interactionContextId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getVisitorId() {
        return visitorId;
    }

    /** True for a campaign of the mobile app; false for one of a web visit. */
    public boolean isMobileApp() {
        return mobileApp;
    }
}
