/*
 * Fetches an engagement's configuration with a GET request and stores the language it names in the
 * shared LanguageUtils instance. execute builds the URL from the cached CDN domain and account id
 * plus the campaign, engagement and revision ids given to the constructor, then hands the request
 * to HttpHandler. The success callback passes the raw body to parseAcCdnResponse. Failures in
 * either the request or the parse are only logged, and the current language is left as it was.
 */
package com.evdedex.monitoring.requests

import com.evdedex.infra.ResultCallback
import com.evdedex.infra.errors.ErrorCodes
import com.evdedex.infra.log.AppLogger
import com.evdedex.infra.network.http.HttpHandler
import com.evdedex.infra.network.http.request.GetRequest
import com.evdedex.infra.utils.LanguageUtils
import com.evdedex.monitoring.Monitoring
import com.evdedex.monitoring.MonitoringTask
import com.evdedex.monitoring.cache.MonitoringParamsCache
import com.evdedex.monitoring.model.EngagementParams
import org.json.JSONObject

class AcCdnRequest(private val campaignId: String?, private val engagementId: String?,
                   private val engagementRevision: String?) : MonitoringTask {

    /**
     * Read once, when the object is built, from the Monitoring singleton; if it is null,
     * String.format renders the domain and account as the text "null" in the URL.
     */
    private var paramsCache: MonitoringParamsCache?  = Monitoring.getInstance().paramsCache

    override fun execute() {
        // Create request
        val acCdnRequestUrl = getRequestUrl()
        AppLogger.debug(TAG, "acCdn request url: $acCdnRequestUrl")
        val request = GetRequest(acCdnRequestUrl)
        request.setCallback(object : ResultCallback<String, Exception> {
            override fun onSuccess(result: String) {
                AppLogger.debug(TAG, "AcCdn response: $result")
                parseAcCdnResponse(result)
            }
            override fun onError(error: Exception) {
                AppLogger.errorThrowable(TAG, ErrorCodes.ERR_00000050, "Failed to get engagement language.", error)
            }
        })
        HttpHandler.execute(request)
    }

    fun parseAcCdnResponse(acCdnResponse: String) {
        try {
            val json = JSONObject(acCdnResponse)
            // getString throws if the key is absent or null, which lands in the catch below, so no
            // language is set.
            val language = json.getString(EngagementParams.languageKey)
            LanguageUtils.getInstance().language = language
        } catch (e: Exception) {
            AppLogger.errorThrowable(TAG, ErrorCodes.ERR_00000051, "Failed to parse engagement language.", e)
        }
    }

    fun getRequestUrl(): String {
        // Placeholders are positional, %1 to %5. For campaign 7, engagement 8 and revision 2, the
        // path ends with /campaigns/7/engagements/8/revision/2/?v=3.0.
        return String.format(ACCDN_CALL_URL_TEMPL, paramsCache?.cdnDomain, paramsCache?.accountId, campaignId, engagementId, engagementRevision)
    }

    companion object {
        private const val TAG = "ACCDNRequest"
        private const val ACCDN_CALL_URL_TEMPL = "https://%1\$s/api/account/%2\$s/configuration/le-campaigns/campaigns/%3\$s/engagements/%4\$s/revision/%5\$s/?v=3.0"
    }
}
