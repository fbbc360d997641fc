package com.evdedex.monitoring.requests.response

import com.evdedex.monitoring.engagement.EngagementDetails
import com.evdedex.monitoring.model.EngagementParams
import org.json.JSONObject

/** The engagement service's answer: the session and visitor ids it gave, and the engagements. */
class EngagementResponse(json: JSONObject) {
    val sessionId: String? = json.optString(EngagementParams.sessionIdKey, null)
    val visitorId: String? = json.optString(EngagementParams.visitorIdKey, null)
    /**
     * A missing array gives an empty list; an element that is not an object throws JSONException.
     */
    val engagementDetailsList: List<EngagementDetails> = json.optJSONArray(EngagementParams.engagementDetailsKey)
            ?.let { array -> (0 until array.length()).map { EngagementDetails(array.getJSONObject(it)) } }
            ?: emptyList()
}
