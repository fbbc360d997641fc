/*
 * Builds the consumer's conversation request. fillBody first lets applyOutboundCampaign replace
 * the caller's campaign info with a stored outbound campaign. It then writes campaign info, a
 * conversation context, the app id, the alert mode, the brand and the skill into the inherited
 * body. applyOutboundCampaign reads and clears stored campaign state in OutboundCampaignPrefs, so
 * each serialize can change preferences. The outbound flags it sets can be read by callers
 * afterwards.
 */
package com.evdedex.requests;

import android.text.TextUtils;

import com.evdedex.api.response.types.AlertMode;
import com.evdedex.infra.CampaignInfo;
import com.evdedex.infra.configuration.FeatureFlagChecker;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.model.OutboundCampaign;
import com.evdedex.infra.preferences.OutboundCampaignPrefs;
import com.evdedex.infra.settings.FeatureToggles;
import com.evdedex.infra.utils.LanguageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumerRequestConversation extends RequestConversationRequest {

    public AlertMode ttrDefinition;
    public String appId;
    public String brandId;
    public String skillId;
    /**
     * Only assigned from an applied outbound campaign; fillBody does not write it into the body.
     */
    public String campaignId;
    public CampaignInfo campaignInfo;
    /**
     * Set by applyOutboundCampaign when a stored outbound campaign replaced campaignInfo.
     * outboundSessionPresent also records whether that campaign carried a session id.
     */
    public boolean outboundCampaignUsed = false;
    public boolean outboundSessionPresent = false;

    public ConsumerRequestConversation(String appId, AlertMode ttrDefinition, String brandId,
                                       String skillId, CampaignInfo campaignInfo) {

        this.ttrDefinition = ttrDefinition;
        this.appId = appId;
        this.brandId = brandId;
        this.skillId = skillId;
        this.campaignInfo = campaignInfo;
    }

    @Override
    protected void fillBody(JSONObject requestNode) throws JSONException {
        JSONObject context = new JSONObject();

        context.put("APP_ID", appId);

        JSONObject conversationContext = new JSONObject();
        // Must run before the campaign check below, because it may swap campaignInfo for the
        // outbound campaign's info.
        applyOutboundCampaign();
        // Campaign fields are sent only when both the campaign id and the engagement id exist.
        // Otherwise the context defaults to MobileAppContext and no campaignInfo node is written.
        if (campaignInfo != null && campaignInfo.getCampaignId() != null && campaignInfo.getEngagementId() != null) {

            JSONObject campaignInfoNode = new JSONObject();

            campaignInfoNode.put("campaignId", campaignInfo.getCampaignId());
            campaignInfoNode.put("engagementId", campaignInfo.getEngagementId());
            body.put("campaignInfo", campaignInfoNode);

            if (campaignInfo.isMobileApp()) {
                conversationContext.put("type", "MobileAppContext");
            } else {
                conversationContext.put("type", "SharkContext");
            }

            // Optional identifiers: the interaction context id is skipped when empty, while the
            // session and visitor ids are skipped only when null.
            if (!TextUtils.isEmpty(campaignInfo.getInteractionContextId())) {
                conversationContext.put("interactionContextId", campaignInfo.getInteractionContextId());
            }
            if (campaignInfo.getSessionId() != null) {
                conversationContext.put("sessionId", campaignInfo.getSessionId());
            }
            if (campaignInfo.getVisitorId() != null) {
                conversationContext.put("visitorId", campaignInfo.getVisitorId());
            }
        } else {
            conversationContext.put("type", "MobileAppContext");
        }

        conversationContext.put("lang", LanguageUtils.getInstance().getLanguage());
        body.put("conversationContext", conversationContext);

        body.put("context", context);

        // ttrDefinition must be non-null here, because name() is called on it.
        body.put("ttrDefName", ttrDefinition.name());
        body.put("brandId", brandId);

        // A null or empty skill id is sent as the number -1 instead of a string; for example,
        // skillId "" gives "skillId": -1.
        if (TextUtils.isEmpty(skillId)) {
            body.put("skillId", -1);
        } else {
            body.put("skillId", skillId);
        }

        // body is the instance field, so keys written by an earlier serialize remain in it.
        requestNode.put("body", body);
    }

    /**
     * Looks up the device's stored outbound campaign id. It falls back to the default id only when
     * none is stored and the outbound in-app flag is on. A mobile-app campaign that has not
     * expired is adopted and then cleared from preferences, so it affects only this request. An
     * expired campaign is only logged; this method does not clear it.
     */
    private void applyOutboundCampaign() {
        String outboundCampaign = OutboundCampaignPrefs.instance.getDeviceCampaignId();
        if(TextUtils.isEmpty(outboundCampaign) && FeatureFlagChecker.isEnabled(FeatureToggles.FeatureFlag.show_outbound_in_app_message)) {
            // no stored campaign and the flag is enabled: use the default campaign
            outboundCampaign = OutboundCampaignPrefs.instance.getCampaignId();
        }
        if(!TextUtils.isEmpty(outboundCampaign)) {
            OutboundCampaign outboundCampaignInfo = OutboundCampaignPrefs.instance.getCampaignInfo(outboundCampaign, brandId);

            if (outboundCampaignInfo!=null &&
                    outboundCampaignInfo.getCampaignInfo().isMobileApp() && !outboundCampaignInfo.isExpired()) {
                AppLogger.INSTANCE.debug("ConsumerRequestConversation", "useOutboundCampaignIfAvailable: We have a valid outbound Campaign Info. Use it for consumer's conversation request.");
                outboundCampaignUsed = true;
                campaignInfo = outboundCampaignInfo.getCampaignInfo();
                campaignId = outboundCampaignInfo.getCampaignId();
                if(outboundCampaignInfo.getSessionId() != null) {
                    outboundSessionPresent = true;
                }
                OutboundCampaignPrefs.instance.clearOutboundCampaign(brandId, outboundCampaign);

            } else if(outboundCampaignInfo!=null && outboundCampaignInfo.isExpired()) {
                AppLogger.INSTANCE.debug("ConsumerRequestConversation", "useOutboundCampaignIfAvailable: Outbound campaign has expired...");
            }
        }
    }

    @Override
    public String getType() {
        return "cm.ConsumerRequestConversation";
    }
}
