/*
 * Builds event records as JSON, caches them per brand through EventManagerPreferences, and uploads
 * them with EventSender once both a token and a domain are known. logEvent caches every accepted
 * event, and conversation events are also sent at once when a token exists. An AUTHENTICATED state
 * from ConsumerManager supplies the token and pinning keys and flushes the cache, and setDomain
 * flushes again when the domain changes. Cached events are removed only in the upload success
 * callback, so events from a failed upload stay cached for the next flush. init must run before a
 * flush through setDomain, because that path reads the lateinit brandId.
 */
package com.evdedex.infra.eventmanager

import android.content.Context
import com.evdedex.infra.ResultCallback
import com.evdedex.infra.callbacks.ConsumerListener
import com.evdedex.infra.errors.ErrorCodes
import com.evdedex.infra.managers.ConsumerManager
import com.evdedex.infra.managers.ConsumerManager.ConsumerState
import com.evdedex.infra.preferences.PreferenceManager
import com.evdedex.infra.log.AppLogger
import com.evdedex.infra.auth.AuthInfo
import com.evdedex.infra.network.http.service.EventSender
import com.evdedex.infra.preferences.EventManagerPreferences
import org.json.JSONObject

open class EventManagerService() {

    /**
     * Attached only to conversation events; it is set through setConversationId and may be null or
     * empty, in which case no conversationId field is written.
     */
    private var conversationId: String? = ""
    private var appId: String = ""
    private var domain: String? = ""
    private lateinit var brandId: String
    /**
     * Stays empty until an AUTHENTICATED state arrives, and every send path checks it before
     * uploading.
     */
    private var lpToken: String = ""
    private var eventManagerPreferences: EventManagerPreferences = EventManagerPreferences()
    private var certificatePinningKeys: List<String>? = null
    /**
     * Lets logEvent initialize the preferences from its own context when init has not run.
     */
    private var isInitialized = false

    fun init(applicationContext: Context, brandId: String, appId: String) {
        this.brandId = brandId
        this.appId = appId
        eventManagerPreferences.init(applicationContext)
        isInitialized = true
    }

    /**
     * Stores an event in the cache; conversation events are also sent right away when a token is available.
     */
    open fun logEvent(
        brandId: String,
        transactionId: String?,
        isSuccess: Boolean,
        event: Event,
        errorCode: String?,
        errorMessage: String?,
        context: Context
    ) {
        try {

            // isInitialized is not set here, so the preferences are initialized again on every
            // logEvent call until init runs.
            if(!isInitialized) {
                eventManagerPreferences.init(context)
            }

            // A null or empty transaction id drops the event before anything is cached or sent.
            if(transactionId.isNullOrEmpty()) {
                AppLogger.d(TAG, "No transactionId found. Ignore event")
                return
            }

            val jsonObject  = JSONObject().apply {
                put("eventType", event.type)
                put("timestamp", System.currentTimeMillis())
                put("accountId", brandId)
                put("transactionId", transactionId)
                put("channel", "inapp")
                put("v", "1.0")
                put("reporter", "mobile_sdk_android")
                put("value", isSuccess)
            }

            // Only reached while appId is empty, so outboundNumber is added just on the call that
            // loads it. For example, if the first call loads the stored id, later calls find appId
            // non-empty and carry no outboundNumber.
            if(appId.isEmpty() && brandId.isNotEmpty()) {
                AppLogger.d(TAG, "logEvent: Missing appId, trying to get it from shared preference.")
                appId = PreferenceManager.getInstance().getStringValue("APP_ID_PREFERENCE_KEY", "appLevelPreferences", "")
                jsonObject.put("outboundNumber", appId)
            }

            if(event == Event.CONVERSATION){
                if(!conversationId.isNullOrEmpty()) {
                    jsonObject.put("conversationId", conversationId)
                }
            }

            if(!errorCode.isNullOrEmpty()) {
                jsonObject.put("errCode", errorCode)
            }

            if(!errorMessage.isNullOrEmpty()) {
                jsonObject.put("errMsg", errorMessage)
            }

            AppLogger.d(TAG, "Logging event '${event.type}' with transactionId: $transactionId")

            // The event is cached before any send attempt. A successful immediate send then
            // removes it by its string form, and a failed one leaves it for the next flush.
            eventManagerPreferences.addEvent(jsonObject.toString(), brandId)

            // Currently, immediate sending is only for conversation events
            if(
                (event == Event.CONVERSATION) &&
                lpToken.isNotEmpty()
            ) {
                // Only this one event is sent here; other cached events wait for a flush from
                // authentication or a domain change.
                sendLogsToEventManager(brandId, lpToken, listOf(jsonObject), certificatePinningKeys)
            }
        } catch (e: Exception) {
            // Any exception while building, caching or sending is logged and swallowed, so
            // logEvent never throws to its caller.
            AppLogger.e(TAG, ErrorCodes.ERR_0000015A, "Failed to log Event Manager event to log preferences")
        }
    }

    /**
     * Returns this so the call can be chained.
     */
    fun setConversationId(conversationId: String?) : EventManagerService {
        this.conversationId = conversationId
        return this
    }

    fun setDomain(domain: String?) {
        // Runs on the first assignment or on a change. Setting the same non-empty domain again
        // does nothing, while assigning null or empty over an empty domain runs again.
        if(
            this.domain.isNullOrEmpty() ||
            this.domain != domain
        ) {
            this.domain = domain
            // If a valid token exists, send any cached logs to the event manager.
            if (lpToken.isNotEmpty()) {
                sendCachedLogsToEventManager(brandId, lpToken, certificatePinningKeys)
            }
        }
    }

    fun subscribeToAuthStateChanges(consumerManager: ConsumerManager) {
        consumerManager.addStateListener(object : ConsumerListener {
            override fun onStateChanged(
                oldState: ConsumerState,
                newState: ConsumerState,
                oldAuthInfo: AuthInfo?,
                newAuthInfo: AuthInfo?
            ) {
                // Other states are ignored. The token and pinning keys are only replaced when both
                // the brandId and the lpToken are non-null.
                if (newState == ConsumerState.AUTHENTICATED) {
                    val accountId = newAuthInfo?.brandId
                    val authToken = newAuthInfo?.lpToken
                    if (
                        accountId != null &&
                        authToken != null
                    ) {
                        lpToken = authToken
                        certificatePinningKeys = newAuthInfo?.accountSettings?.getPinningKeys()
                        // Flushes the cache under the brandId from the auth info, not the one
                        // stored by init.
                        sendCachedLogsToEventManager(accountId, lpToken, certificatePinningKeys)
                    }
                }
            }
        })
    }

    /**
     * Fetches cached logs and sends them to the Event Manager using the provided brandId, token, and pinning keys.
     * Logs are not removed from the cache here - removal should occur only after successful sending.
     */
    fun sendCachedLogsToEventManager(brandId: String, token: String, certificatePinningKeys: List<String>?) {
        val logs = eventManagerPreferences.getEvents(brandId)
        if (logs.isNullOrEmpty()) {
            AppLogger.i(TAG, "sendLogsToEventManager: No logs found in cache.")
            return
        }
        // Each cached string is parsed back into a JSONObject. A malformed entry throws here,
        // outside the try in sendLogsToEventManager.
        val logList = logs.map { JSONObject(it) }
        sendLogsToEventManager(brandId, token, logList, certificatePinningKeys)
    }

    private fun sendLogsToEventManager(
        brandId: String,
        token: String,
        logList: List<JSONObject>,
        certificatePinningKeys: List<String>?
    ) {
        try {
            // Checks the lpToken field rather than the token parameter. The parameter is what gets
            // sent.
            if(lpToken.isEmpty()) {
                AppLogger.e(TAG, ErrorCodes.ERR_0000015B, "sendLogsToEventManager: Failed to send logs to Event Manager. Missing Token")
                return
            }
            if (domain.isNullOrEmpty()) {
                // Falls back to the domain stored in app-level preferences and keeps it in the
                // field for later sends.
                domain = PreferenceManager.getInstance().getStringValue(
                    "site_settings_event_manager_domain_preference_key",
                    "appLevelPreferences",
                    null
                )
            }
            if(domain.isNullOrEmpty()) {
                AppLogger.e(TAG, ErrorCodes.ERR_0000015B, "sendLogsToEventManager: Failed to send logs to Event Manager. Missing domain")
                return
            }
            AppLogger.d(TAG, "sendLogsToEventManager: Sending logs to event manager....")

            // Receives the whole batch. Both outcomes are reported only through the callback.
            EventSender(
                domain,
                brandId,
                token,
                logList,
                certificatePinningKeys,
                object : ResultCallback<String, Exception> {
                    override fun onSuccess(result: String) {
                        AppLogger.i(TAG, "sendLogsToEventManager: Successfully $result events by event manager. Clear events from cache")
                        // Clear the sent events from cache; those cached meanwhile stay
                        eventManagerPreferences.removeEvents(logList.map { it.toString() }, brandId)
                    }

                    override fun onError(error: Exception) {
                        // On failure nothing is removed, so the batch is retried on the next flush
                        // or on the next conversation event.
                        AppLogger.e(TAG, ErrorCodes.ERR_0000015B, "sendLogsToEventManager: Failed to send logs to event manager. {$error}")
                    }
                }).execute()
        }
        catch (e: Exception) {
            // Catches failures in setting up or starting the send, so callers never see an
            // exception from here.
            AppLogger.e(TAG, ErrorCodes.ERR_0000015B, "sendLogsToEventManager: Failed to send logs to event manager. {$e}")
        }
    }

    fun clearAllEvents() {
        // Delegates entirely to the preferences, dropping cached events whether or not they were
        // sent.
        eventManagerPreferences.clearAllEvents()
    }

    companion object {
        private const val TAG = "EventManagerService"
    }
}
