/*
 * Subscribes to conversation updates under type cqm.SubscribeExConversations. It sends time
 * bounds, agent ids, the consumer, the brand, a maxETTR limit and state filters, all written into
 * the inherited body. The response requires a non-empty subscriptionId and fails to parse
 * otherwise.
 */
package com.evdedex.requests;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeExConversationsRequest extends AbstractRequest {

    private long maxLastUpdatedTime;
    private long minLastUpdatedTime;
    private String[] agentIds;
    private String consumerId;
    private String brandId;
    private int maxETTR;
    private String[] convState;

    /**
     * agentIds and convState must be non-null, because fillBody iterates both; empty arrays are
     * sent as [].
     */
    public SubscribeExConversationsRequest(String consumerId, long maxLastUpdatedTime, long minLastUpdatedTime, final String [] agentIds, String brandId, int maxETTR, String[] convState) {

        this.consumerId = consumerId;
        this.maxLastUpdatedTime = maxLastUpdatedTime;
        this.minLastUpdatedTime = minLastUpdatedTime;
        this.agentIds = agentIds;
        this.brandId = brandId;
        this.maxETTR = maxETTR;
        this.convState = convState;
    }

    @Override
    protected void fillBody(JSONObject request) throws JSONException {
        // -1 marks an absent bound and is sent as JSON null. For example, minLastUpdatedTime -1
        // gives "minLastUpdatedTime": null; any other value is sent as a number.
        body.put("maxLastUpdatedTime", maxLastUpdatedTime != -1 ? maxLastUpdatedTime : JSONObject.NULL);
        body.put("minLastUpdatedTime", minLastUpdatedTime != -1 ? minLastUpdatedTime : JSONObject.NULL);
        JSONArray agents = new JSONArray();
        for (final String agentId : agentIds) {
            agents.put(agentId);
        }
        body.put("agentIds", agents);
        body.put("consumerId", consumerId);
        body.put("brandId", brandId);
        // Only a positive maxETTR is sent as a number; 0 or a negative value becomes null.
        body.put("maxETTR", maxETTR > 0 ? maxETTR : JSONObject.NULL);
        JSONArray convStates = new JSONArray();
        for (final String state : convState) {
            convStates.put(state);
        }
        // The same states array is sent under both the convState key and the stage key.
        body.put("convState", convStates);
        body.put("stage", convStates);
        request.put("body", body);
    }

    @Override
    public String getType() {
        return "cqm.SubscribeExConversations";
    }

    public static class SubscribeResponse extends com.evdedex.conversation.model.BaseResponse {

        Subscription subscription = new Subscription();

        public SubscribeResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            JSONObject body = jsonObject.getJSONObject("body");

            subscription.subscriptionId = body.getString("subscriptionId");
            // An empty id is rejected with a JSONException, the same error type a missing field
            // raises, so callers see one kind of failure.
            if (TextUtils.isEmpty(subscription.subscriptionId)) {
                throw new JSONException("no subscription id");
            }
        }

        /**
         * Returned as Object; callers cast it to Subscription to read the id.
         */
        public Object getSubscription() {
            return subscription;
        }

        public static class Subscription {
            public String subscriptionId;
        }
    }

}
