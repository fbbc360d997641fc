package com.evdedex.monitoring.sdk.callbacks

import com.evdedex.monitoring.requests.response.EngagementResponse

/** The outcome of Monitoring.getEngagement: exactly one of the two is called. */
interface EngagementCallback {
    /**
     * Only one of these is called for each getEngagement call.
     */
    fun onSuccess(response: EngagementResponse)
    fun onError(error: EngagementError, exception: Exception?)
}
