/*
 * Extends the common conversation parse with history fields: brand id, ttr and delay objects, the
 * manualETTR value, concurrent request count and agent info. After the parent constructor has run,
 * it reports to Conversations whether this payload carried a stage.
 */
package com.evdedex.conversation.data;

import com.evdedex.errors.SdkError;
import com.evdedex.messaging.model.Conversations;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class ConversationHistory extends ConversationData {

    public String brandId;
    private long metaDataLastUpdateTs;
    public Ttr ttr;
    public Delay delay;
    public long manualEttr;
    public long concurrentRequests;
    public AgentInfo agentInfo;

    /**
     * The agent that the server names for the conversation.
     */
    public static class AgentInfo {
        public long agentId;
    }

    public ConversationHistory(JSONObject json, String conversationId) throws JSONException, SdkError {
        super(json, conversationId);

        metaDataLastUpdateTs = json.optLong("metaDataLastUpdateTs", -1);

        // stage is set by the parent constructor, so this check reflects whether the payload had a
        // stage field.
        Conversations.setStageEnabled(stage != null);


        ttr = null;
        // ttr, delay and agentInfo stay null when their objects are absent; numeric fields default
        // to -1, except concurrentRequests, which defaults to 0.
        JSONObject ttrJson = json.optJSONObject("ttr");
        if (ttrJson != null) {
            ttr = new Ttr(ttrJson);
        }

        delay = null;
        JSONObject delayJson = json.optJSONObject("delay");
        if (delayJson != null) {
            delay = new Delay(delayJson);
        }

        brandId = json.optString("brandId");
        manualEttr = json.optLong("manualETTR", -1);
        concurrentRequests = json.optLong("concurrentRequests");
        JSONObject agentJson = json.optJSONObject("agentInfo");
        if (agentJson != null) {
            agentInfo = new AgentInfo();
            agentInfo.agentId = agentJson.optLong("agentId", -1);
        }
    }

    @Override
    public String toString() {
        return Arrays.toString(dialogs);
    }
}
