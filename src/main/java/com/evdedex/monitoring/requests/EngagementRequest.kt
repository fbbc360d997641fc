/*
 * Posts an engagement request to the URL built from the get_engagement_url string resource.
 * handleResponse parses the reply, keeps its session and visitor ids in the params cache and, when
 * the reply has an engagement, starts an AC-CDN request for the first one. It then answers the
 * callback with the parsed response. Errors from the base request go to the same callback through
 * callErrorCallback.
 */
package com.evdedex.monitoring.requests

import android.content.Context
import com.evdedex.infra.network.http.request.HttpRequest
import com.evdedex.infra.network.http.request.PostRequest
import com.evdedex.monitoring.model.LPMonitoringIdentity
import com.evdedex.monitoring.requests.response.EngagementResponse
import com.evdedex.monitoring.sdk.MonitoringParams
import com.evdedex.monitoring.sdk.callbacks.EngagementCallback
import com.evdedex.monitoring.sdk.callbacks.EngagementError
import com.evdedex.resources.ResourceIds
import org.json.JSONObject

/**
 * Asks the engagement service for the brand's engagement. The session and visitor ids it gives are
 * kept for the next request; then the engagement's language is fetched and the callback answered.
 */
class EngagementRequest(context: Context, identities: List<LPMonitoringIdentity>?, monitoringParams: MonitoringParams?,
                        private val callback: EngagementCallback) : BaseMonitoringRequest(context, identities, monitoringParams) {

    override fun getRequest(): HttpRequest = PostRequest(buildRequestUrl())

    override fun getRequestUrl(): String = context.getString(ResourceIds.StringIds.get_engagement_url)

    override fun handleResponse(response: String) {
        val engagementResponse = EngagementResponse(JSONObject(response))
        // paramsCache may be null, and then the ids are not kept but the callback is still
        // answered.
        paramsCache?.sessionId = engagementResponse.sessionId
        paramsCache?.visitorId = engagementResponse.visitorId
        // Only the first engagement is used; an empty list starts no AC-CDN request.
        engagementResponse.engagementDetailsList.firstOrNull()?.let {
            AcCdnRequest(it.campaignId, it.engagementId, it.engagementRevision).execute()
        }
        // The callback is answered whether or not an AC-CDN request was started.
        callback.onSuccess(engagementResponse)
    }

    override fun callErrorCallback(errorType: EngagementError, exception: Exception?) {
        callback.onError(errorType, exception)
    }
}
