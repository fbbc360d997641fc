/*
 * Holds the ids of one engagement, each read with optString and a null fallback, so a missing key
 * leaves that field null instead of throwing.
 */
package com.evdedex.monitoring.engagement

import com.evdedex.monitoring.model.EngagementParams
import org.json.JSONObject

/** One engagement of an engagement response. */
class EngagementDetails(json: JSONObject) {
    val campaignId: String? = json.optString(EngagementParams.campaignIdKey, null)
    val engagementId: String? = json.optString(EngagementParams.engagementIdKey, null)
    val engagementRevision: String? = json.optString(EngagementParams.engagementRevisionKey, null)
    val connectorId: String? = json.optString(EngagementParams.connectorIdKey, null)
}
