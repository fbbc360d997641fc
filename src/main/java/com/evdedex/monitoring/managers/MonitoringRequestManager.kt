package com.evdedex.monitoring.managers

import android.content.Context
import com.evdedex.monitoring.cache.MonitoringParamsCache
import com.evdedex.monitoring.requests.CsdsBaseUriFetcher
import com.evdedex.monitoring.requests.EngagementRequest
import com.evdedex.monitoring.sdk.callbacks.CsdsListener
import com.evdedex.monitoring.sdk.callbacks.EngagementCallback
import com.evdedex.monitoring.sdk.callbacks.EngagementError
import com.evdedex.resources.ResourceIds

/**
 * Runs the brand's monitoring requests in turn: CSDS for its domains, then the engagement request
 * (which fetches the engagement's language from the AC-CDN once it has the engagement).
 */
class MonitoringRequestManager(private val brandId: String, private val paramsCache: MonitoringParamsCache) {

    fun getEngagement(context: Context, engagementRequest: EngagementRequest, callback: EngagementCallback) {
        // The CSDS host comes from resources, not from the cache.
        val csdsDomain = context.getString(ResourceIds.StringIds.csds_url)
        CsdsBaseUriFetcher(csdsDomain, brandId, object : CsdsListener {
            override fun onSuccess(servers: HashMap<String, String>) {
                // The domains are stored before the engagement request runs, so it reads the new
                // values.
                paramsCache.updateDomains(servers)
                // On success this manager calls nothing on callback; the engagement request
                // answers its own.
                engagementRequest.execute()
            }

            override fun onError(error: EngagementError, exception: Exception?) {
                // A CSDS failure ends the chain here: the engagement request is never executed.
                callback.onError(error, exception)
            }
        }).execute()
    }
}
