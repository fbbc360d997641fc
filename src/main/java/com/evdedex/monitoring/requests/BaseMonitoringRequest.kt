/*
 * Base for monitoring requests that send a JSON body of consumer identities, optional entry points
 * and engagement attributes through HttpHandler, and retry failed sends with growing delays.
 * Subclasses supply the request object, the URL template, the response handling and the final
 * error callback. buildRequestUrl fills the template from the shared params cache and appends
 * visitor and session ids once they are cached. An error whose text carries internalCode 20
 * supplies a vid, which is written to the cache, and the URL is rebuilt before the retry.
 * retryCounter is per instance, so every retry of one execute call draws on the same count.
 */
package com.evdedex.monitoring.requests

import android.content.Context
import android.text.TextUtils
import com.evdedex.infra.ResultCallback
import com.evdedex.infra.InfraCore
import com.evdedex.infra.errors.ErrorCodes
import com.evdedex.infra.log.AppLogger
import com.evdedex.infra.network.http.HttpHandler
import com.evdedex.infra.network.http.body.JsonObjectBody
import com.evdedex.infra.network.http.request.HttpRequest
import com.evdedex.monitoring.Monitoring
import com.evdedex.monitoring.MonitoringTask
import com.evdedex.monitoring.cache.MonitoringParamsCache
import com.evdedex.monitoring.model.LPMonitoringIdentity
import com.evdedex.monitoring.sdk.MonitoringParams
import com.evdedex.monitoring.sdk.callbacks.EngagementError
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class BaseMonitoringRequest(val context: Context, private val identities: List<LPMonitoringIdentity>?, private val monitoringParams: MonitoringParams?) : MonitoringTask {

    /**
     * Visitor id comes first and session id second; the arguments at the format call keep that
     * order.
     */
    private val baseSessionVisitorString = "&vid=%s&sid=%s"
    protected val paramsCache: MonitoringParamsCache? = Monitoring.getInstance().paramsCache
    /**
     * Starts at 1, and each retry adds one. Retries run at 1, 2, 3 and 4, then the count reaches 5
     * and the error callback fires, giving five attempts in all.
     */
    private var retryCounter = 1

    override fun execute() {
        val request = getRequest()
        // Built once, so every retry resends the same body, even after the URL changes.
        val body = buildRequestBody(identities, monitoringParams)
        request.setBody(JsonObjectBody(body))
        AppLogger.debug(TAG, "Sending body: " + AppLogger.mask(body.toString(4)))
        request.setCallback(object : ResultCallback<String?, Exception?> {
            override fun onSuccess(result: String?) {
                try {
                    // Parsing here only feeds the log; handleResponse still gets the raw string
                    // when this parse fails.
                    val json = JSONObject(result)
                    AppLogger.debug(TAG, "Response: ${AppLogger.mask(json.toString(4))}")
                } catch (e: JSONException) {
                    AppLogger.warningThrowable(TAG, "Error parsing response: " + AppLogger.mask(result), e)
                }
                if (result != null) {
                    handleResponse(result)
                }
            }

            override fun onError(error: Exception?) {
                val errorMsg = error?.message ?: ""
                // Matches on the raw message text, so the code must appear right after the quote
                // and colon as written here.
                if (errorMsg.contains("internalCode\":20")) {
                    // An error occurred - initialization not finished yet
                    // Get VID from error message
                    extractAndSetVid(errorMsg)
                    // Need to rebuild URL because we now have VID
                    request.setUrl(buildRequestUrl())
                    AppLogger.debug(TAG, "Account is not loaded yet. Retry...")
                } else {
                    error?.let { AppLogger.warningThrowable(TAG, "Request error.", it) }
                }
                // Runs in both branches, so a vid-recovery retry also uses up one of the retries.
                handleError(error, request)
            }
        })
        HttpHandler.execute(request)
    }

    protected fun extractAndSetVid(errorMsg: String?) {
        // Expects the message to hold "body:" followed by JSON whose "message" field contains
        // "vid: " then the id; for a message ending "vid: abc" the cached vid becomes "abc".
        // substringAfter returns the whole string when the marker is missing.
        val responseBody = errorMsg?.substringAfter("body:")
        val json = JSONObject(responseBody)
        val message = json.getString("message")
        val extractedVid = message.substringAfter("vid: ")
        paramsCache?.vid = extractedVid
    }

    protected open fun handleError(e: Exception?, request: HttpRequest) {
        if (retryCounter > 4) {
            AppLogger.debug(TAG, "Done with retries (retry number $retryCounter).")
            e?.let { AppLogger.errorThrowable(TAG, ErrorCodes.ERR_00000052, "Error: ", it) }
            callErrorCallback(EngagementError.REQUEST_ERROR, e)
        } else {
            AppLogger.debug(TAG, "Retry No. ${retryCounter++}")
            // Delay is 1000 times the already incremented counter: 2000, 3000, 4000 and 5000 on
            // the four retries.
            HttpHandler.execute(request, 1000 * retryCounter)
        }
    }

    @Throws(JSONException::class)
    protected open fun buildRequestBody(identities: List<LPMonitoringIdentity>?, params: MonitoringParams?): JSONObject {

        // Create request body
        val body = JSONObject()

        // create identities JSON Object
        val identitiesArr = JSONArray()

        // With null identities an empty "identities" array is still sent.
        if (identities != null) {
            for (identity in identities) {
                val identityObj = JSONObject()

                // An identity with a sub is sent as acr "loa1" with its own iss, if it has one.
                // Otherwise it is sent as anonymous acr "0" with the IDP URL as iss.
                if (!TextUtils.isEmpty(identity.sub)) {
                    if (!TextUtils.isEmpty(identity.iss)) {
                        identityObj.put("iss", identity.iss)
                    }
                    identityObj.put("acr", "loa1")
                    identityObj.put("sub", identity.sub)
                } else {
                    identityObj.put("acr", "0")
                    val accountId = paramsCache?.accountId
                    identityObj.put("iss", getIDPAnonymousUrl())
                    // sub is added only when the auth manager reports a login and returns a
                    // non-blank consumer id.
                    getOriginalConsumerId(accountId)?.takeIf { it.isNotBlank() }
                            ?.let {
                                identityObj.put("sub", it)
                            }
                }


                identitiesArr.put(identityObj)
            }
        }

        body.put("identities", identitiesArr)

        // Inserted as the params object holds it; when it is null the key is omitted.
        params?.entryPoints?.let { entryPointsArr ->
            // Add entryPoints only if exists
            body.put("entryPoints", entryPointsArr)
        }

        params?.engagementAttributes?.let { engagementAttributesArr ->
            // Add engagement attributes only if exists
            body.put("engagementAttributes", engagementAttributesArr)
        }

        return body
    }

    /**
     * Returns null when the user is not logged in or no auth info is available.
     */
    private fun getOriginalConsumerId(brandId: String?): String? {
        if (InfraCore.instance.getAuthManager().isLoggedIn()) {
            InfraCore.instance.getAuthManager().getAuthInfo()?.let {
                return it.consumerId
            }
        }
        return null
    }


    /**
     * The subclass template must take domain, account id and path as its first three %s arguments.
     */
    protected open fun buildRequestUrl(): String {
        // Get base formatted URL String
        val baseRequestFormattedURL = getRequestUrl()

        // Add Domain, Account ID and path to the request URL
        var fullRequestURL = String.format(baseRequestFormattedURL, paramsCache?.domain, paramsCache?.accountId, paramsCache?.path)
        // If session or visitor id was already fetched add them to params
        if ((paramsCache?.sessionId != null) || (paramsCache?.visitorId != null)) {
            // The branch runs when either id is set; a missing one is then formatted as the text
            // "null".
            AppLogger.debug(TAG, "SessionId and VisitorId exist. Add them as request params (SessionId=" + paramsCache!!.sessionId + ", VisitorId=" + paramsCache!!.visitorId + ")")
            // With visitor "v1" and session "s1" this yields "&vid=v1&sid=s1". It is joined with
            // "&", so it assumes the template already ends in a query part.
            val additionalParams = String.format(baseSessionVisitorString, paramsCache!!.visitorId, paramsCache!!.sessionId)

            fullRequestURL += additionalParams
            return fullRequestURL
        }
        return fullRequestURL
    }

    /**
     * IDP anonymous URL
     */
    private fun getIDPAnonymousUrl(): String {
        return "https://${paramsCache?.idpDomain}"
    }

    /**
     * Returns the request that execute then fills in with a body and a callback, and then sends.
     */
    protected abstract fun getRequest(): HttpRequest

    /**
     * Returns the format template that buildRequestUrl fills with domain, account id and path.
     */
    protected abstract fun getRequestUrl(): String

    /**
     * Receives the raw response body whenever it is non-null, whether or not it parsed as JSON.
     */
    protected abstract fun handleResponse(response: String)

    /**
     * Called once the retries are used up, with REQUEST_ERROR and the last exception.
     */
    protected abstract fun callErrorCallback(errorType: EngagementError, exception: Exception?)

    companion object {
        private const val TAG = "BaseMonitoringRequest"
    }
}
