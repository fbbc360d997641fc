package com.evdedex.infra.preferences;

import com.evdedex.infra.campaign.OutboundMessage;
import com.evdedex.infra.model.OutboundCampaign;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outbound campaigns that the app was opened from, as kept in the app-level preferences: the
 * campaign on this device, the latest campaign, and each campaign's text, content, brand and
 * campaign info.
 */
public class OutboundCampaignPrefs {

    public static final OutboundCampaignPrefs instance = new OutboundCampaignPrefs();
    /**
     * All keys are read app-wide; the brand is part of the key name instead.
     */
    private static final String SCOPE = "appLevelPreferences";

    private String get(String key) {
        return PreferenceManager.getInstance().getStringValue(key, SCOPE, null);
    }

    public boolean hasDeviceCampaign() {
        return getDeviceCampaignId() != null;
    }

    public String getDeviceCampaignId() {
        return get("OUTBOUND_DEVICE_CAMPAIGN_ID");
    }

    public String getCampaignId() {
        return get("OUTBOUND_CAMPAIGN_ID");
    }

    /** Null when the campaign has no content. */
    public OutboundMessage getOutboundMessage(String campaignId, String brandId) {
        // For brand "b1" and campaign "c9", this reads "OUTBOUND_CONTENT_b1_c9", stored as
        // "appLevelPreferences::OUTBOUND_CONTENT_b1_c9".
        String content = get("OUTBOUND_CONTENT_" + brandId + "_" + campaignId);
        return content == null ? null : new OutboundMessage(content);
    }

    public String getCampaignText(String campaignId, String brandId) {
        return get("OUTBOUND_TEXT_" + brandId + "_" + campaignId);
    }

    /** The brand that the campaign was kept for, else the one given. */
    public String getSavedBrandId(String campaignId, String brandId) {
        String saved = get("OUTBOUND_BRAND_" + campaignId);
        // This key has no brand, so one brand is kept per campaign id.
        return saved != null ? saved : brandId;
    }

    /** The campaign info kept for the brand; null when there is none. */
    public OutboundCampaign getCampaignInfo(String campaignId, String brandId) {
        String info = get("OUTBOUND_INFO_" + brandId + "_" + campaignId);
        try {
            // Malformed JSON gives null, the same as no info.
            return info == null ? null : new OutboundCampaign(new JSONObject(info));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Forgets the campaign once a conversation was asked for under it. */
    public void clearOutboundCampaign(String brandId, String campaignId) {
        // Only the info key is removed. getCampaignInfo then returns null, while the other keys
        // stay.
        PreferenceManager.getInstance().remove("OUTBOUND_INFO_" + brandId + "_" + campaignId, SCOPE);
    }
}
