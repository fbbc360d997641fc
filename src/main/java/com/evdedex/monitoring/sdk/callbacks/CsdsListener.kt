package com.evdedex.monitoring.sdk.callbacks

/** The outcome of the CSDS fetch: the brand's base URI of each service, or the error. */
interface CsdsListener {
    /**
     * Maps each service name to the brand's base URI for it.
     */
    fun onSuccess(servers: HashMap<String, String>)
    fun onError(error: EngagementError, exception: Exception?)
}
