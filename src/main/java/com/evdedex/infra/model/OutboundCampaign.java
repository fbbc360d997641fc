package com.evdedex.infra.model;

import com.evdedex.infra.CampaignInfo;

import org.json.JSONObject;

/** An outbound campaign kept for a brand, as JSON: its campaign info and when it expires. */
public class OutboundCampaign {

    private final CampaignInfo campaignInfo;
    private final long expiresAt;

    public OutboundCampaign(JSONObject json) {
        campaignInfo = new CampaignInfo(json);
        // Without expiresAt the campaign never expires, since no current time exceeds
        // Long.MAX_VALUE.
        expiresAt = json.optLong("expiresAt", Long.MAX_VALUE);
    }

    public CampaignInfo getCampaignInfo() {
        return campaignInfo;
    }

    public String getCampaignId() {
        return campaignInfo.getCampaignId();
    }

    public String getSessionId() {
        return campaignInfo.getSessionId();
    }

    public boolean isExpired() {
        // Read as epoch milliseconds. A campaign at exactly its expiry time is not yet expired.
        return System.currentTimeMillis() > expiresAt;
    }
}
