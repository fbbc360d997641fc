/*
 * init must come first: it records the domain and brand that send builds the URL from, points
 * RemoteLogger at the brand, then uploads the stored log lines. sendReport and sendLogs each wrap
 * one JSON object in a single-entry array and hand it to send. send posts that array through
 * HttpHandler and maps the HTTP result onto LoggosCallback. Before init, send fails at once
 * through onError without making a request. Stored lines are removed only after a successful
 * upload, and only those that were sent.
 */
package com.evdedex.infra.loggos

import com.evdedex.infra.InfraCore
import com.evdedex.infra.ResultCallback
import com.evdedex.infra.analytics.AnalyticsEvent
import com.evdedex.infra.log.AppLogger
import com.evdedex.infra.log.RemoteLogger
import com.evdedex.infra.network.http.HttpHandler
import com.evdedex.infra.network.http.body.JsonArrayBody
import com.evdedex.infra.network.http.request.PostRequest
import com.evdedex.infra.preferences.LogPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * The client of the account's log service (Loggos). It uploads analytics reports, and the log
 * history that RemoteLogger keeps for the account, as a JSON array of entries.
 */
class LoggosClient(private val logPreferences: LogPreferences) {

    companion object {
        private const val TAG = "LoggosClient"
        /**
         * The domain fills the first %s and the brand id the second.
         */
        private const val URL_TEMPLATE = "https://%s/loggos/api/account/%s/logs"
    }

    private var domain: String? = null
    private var brandId: String? = null
    private var relatedAccountIds: List<String> = emptyList()

    /**
     * Sets the account and its Loggos domain, has RemoteLogger keep the account's history from now
     * on, and uploads the history kept so far.
     */
    fun init(domain: String, brandId: String, relatedAccountIds: MutableList<String>) {
        this.domain = domain
        this.brandId = brandId
        this.relatedAccountIds = relatedAccountIds
        // From here on, RemoteLogger.flush writes under this brand's key, the same key that
        // sendLogs reads.
        InfraCore.instance.getLogger().brandId = brandId
        sendLogs(brandId)
    }

    fun sendReport(userProperties: Map<String, Any>, events: Collection<AnalyticsEvent>, callback: LoggosCallback) {
        val eventsJson = JSONArray()
        events.forEach { event ->
            val params = JSONObject()
            // A null value becomes JSONObject.NULL because org.json's put with null would drop the
            // key from params.
            event.getParams().forEach { params.put(it.key, it.value ?: JSONObject.NULL) }
            eventsJson.put(JSONObject().put("event", event.getEventKind().toString()).put("params", params))
        }
        // The user properties become one JSON object; events keep the order of the collection.
        val report = JSONObject().put("type", "analytics").put("userProperties", JSONObject(userProperties)).put("events", eventsJson)
        send(listOf(report), callback)
    }

    private fun sendLogs(brandId: String) {
        val key = logPreferences.buildKey(brandId, RemoteLogger.LOG_SERVICE_TYPE)
        // toSet takes a copy, so onSuccess subtracts exactly the lines that went into this
        // request.
        val lines = logPreferences.getLogsFromPreferences(key)?.toSet()
        // With nothing stored, no request is made.
        if (lines.isNullOrEmpty()) {
            return
        }
        val entry = JSONObject().put("type", "log").put("relatedAccountIds", JSONArray(relatedAccountIds)).put("lines", JSONArray(lines))
        send(listOf(entry), object : LoggosCallback {
            override fun onSuccess(msg: String?) {
                // Lines kept while the upload ran stay for the next one.
                val left = HashSet(logPreferences.getLogsFromPreferences(key) ?: emptySet())
                // Example: {a, b} were sent and flush added c meanwhile; the store holds {a, b,
                // c}, left becomes {c} and is stored back. With nothing added, the key is removed.
                left.removeAll(lines)
                if (left.isEmpty()) logPreferences.removeLogsFromPreferences(key) else logPreferences.storeLogsInPreferences(key, left)
            }

            override fun onError(entries: List<JSONObject>?, throwable: Throwable?) {
                // Nothing is removed on failure, so the next init sends the same lines again.
                AppLogger.warningThrowable(TAG, "sendLogs: the log history stays for the next upload", throwable)
            }
        })
    }

    private fun send(entries: List<JSONObject>, callback: LoggosCallback) {
        // Local copies let the null checks smart-cast and fix the values for this one request.
        val domain = domain
        val brandId = brandId
        if (domain == null || brandId == null) {
            // All entries are reported as undelivered because no request was made.
            callback.onError(entries, Exception("Loggos is not initialized."))
            return
        }
        val request = PostRequest(String.format(URL_TEMPLATE, domain, brandId))
        request.setBody(JsonArrayBody(JSONArray(entries)))
        request.setCallback(object : ResultCallback<String, Exception> {
            override fun onSuccess(result: String) = callback.onSuccess(result)

            // The same entries go back to the caller as the ones not delivered.
            override fun onError(error: Exception) = callback.onError(entries, error)
        })
        HttpHandler.send(request)
    }
}
