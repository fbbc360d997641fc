/*
 * Buffers analytics events in memory and uploads them, along with a map of device and app
 * properties, through the shared Loggos client. init fills the properties, logUserEvent queues
 * events stamped with time and accountID and triggers an upload when the buffer is full or the
 * event is urgent, and sendAnalyticsDataToLoggos performs the upload. The upload trims or clears
 * the shared collections on success and can re-initialise the client and resend after a
 * not-initialized error.
 */
package com.evdedex.infra.analytics

import android.content.Context
import android.os.Build
import com.evdedex.infra.InfraCore
import com.evdedex.infra.loggos.LoggosCallback
import com.evdedex.infra.log.AppLogger
import com.evdedex.infra.preferences.PreferenceManager
import com.evdedex.infra.utils.AppInfoUtils
import com.evdedex.infra.utils.OsUtils
import com.evdedex.infra.utils.TimeUtils
import org.json.JSONObject
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue

open class AnalyticsService {

    companion object {
        /**
         * Serves both as the queue length that triggers an upload and as how many events are
         * removed from the head after a successful partial upload.
         */
        private const val EVENT_CACHE_SIZE = 10
        private const val TAG = "AnalyticsService"
    }

    private lateinit var appContext: Context
    private lateinit var brandId: String
    private var appId: String = ""

    private val userProperties = hashMapOf<String, Any>()
    /**
     * Kept in FIFO order, so trimming with poll removes the oldest events first.
     */
    private val userEvents = LinkedBlockingQueue<AnalyticsEvent>()

    /**
     * Counts client re-initialisations within one failing upload chain. It is reset on success and
     * on any other error.
     */
    private var retryCount: Int = 0
    private var isAnalyticsEnabled = true
    /**
     * Blocks overlapping uploads. A call made while one is pending does nothing, and its events
     * stay queued for the next upload.
     */
    private var isUploadingReport = false
    private var sessionId: String = ""

    fun init(applicationContext: Context, brandId: String, appId: String) {
        appContext = applicationContext
        this.brandId = brandId
        this.appId = appId
        setUserProperties()
    }

    open fun logUserEvent(event: AnalyticsEvent?) {
        try {
            if (!isAnalyticsEnabled || event == null) {
                AppLogger.debug(TAG, "logUserEvent: Analytics is disabled. Do not log event.")
                return
            }

            // Fall back to an empty brandId if it was never set
            if (!::brandId.isInitialized) {
                AppLogger.debug(TAG, "logUserEvent: We don't have brandId yet. Use empty")
                this.brandId = ""
            }

            val defaultEventParams = arrayOf(
                AnalyticsEventParam("event_time", TimeUtils.instance.getCurrentTime()),
                AnalyticsEventParam("accountID", brandId)
            )
            // The time and accountID entries come first, followed by the event's own params.
            val params = defaultEventParams.plus(event.getParams())

            val eventKind = event.getEventKind()

            AppLogger.debug(TAG, "logUserEvent: Adding user event $eventKind into the list.")
            userEvents.add(AnalyticsEvent(eventKind, *params))

            AppLogger.debug(TAG, "logUserEvent: Total events cached: ${userEvents.size}")

            // For example, the tenth queued event triggers an upload, as does a LOGOUT or
            // HANDLE_PUSH event even when it is the first in the queue.
            if (userEvents.size >= EVENT_CACHE_SIZE || shouldSendImmediately(eventKind)) {
                // Passing false means a successful upload drops only up to EVENT_CACHE_SIZE events
                // and keeps the properties.
                sendAnalyticsDataToLoggos(false)
            }
        } catch (e: Exception) {
            AppLogger.warningThrowable(TAG, "logUserEvent: Failed to log user event: ", e)
        }
    }

    private fun setUserProperties() {
        // Entries are written in order. If a step throws, such as reading brandId or appContext
        // before init, the warning is logged and only the entries already written remain.
        try {
            userProperties["hostAppName"] = getBrandAppId()
            userProperties["hostAppVersion"] = AppInfoUtils.getAppVersion(appContext)
            userProperties["sdkVersion"] = "4.10.0"
            userProperties["accountID"] = brandId
            userProperties["deviceApi"] = Build.VERSION.SDK_INT
            userProperties["language"] = Locale.getDefault().toString()
            userProperties["region"] = Locale.getDefault().country
            userProperties["geoip.timezone"] = TimeZone.getDefault().id
            userProperties["deviceFamily"] = Build.MANUFACTURER
            userProperties["deviceModel"] = Build.MODEL
            userProperties["deviceOS"] = OsUtils.instance.getOsName()
            userProperties["deviceOSVersion"] = Build.VERSION.RELEASE
            userProperties["sessionId"] = getSessionId()
        } catch (e: Exception) {
            AppLogger.warningThrowable(TAG, "setUserProperties: Exception while mapping user properties.", e)
        }
    }

    fun sendAnalyticsDataToLoggos(shouldClearAllEvents: Boolean) {
        // Rebuild the user properties if they were cleared after a previous upload
        if (userProperties.isNullOrEmpty()) {
            setUserProperties()
        }

        // The live property map and event queue are handed to the client rather than snapshots.
        if (isAnalyticsEnabled && !isUploadingReport && (userProperties.isNotEmpty() || userEvents.isNotEmpty())) {
            isUploadingReport = true

            InfraCore.instance.loggosClient.sendReport(userProperties, userEvents, object : LoggosCallback {
                override fun onSuccess(msg: String?) {
                    AppLogger.info(TAG, "sendAnalyticsDataToLoggos: onSuccess: Uploaded report to Loggos for session: $sessionId")
                    isUploadingReport = false

                    retryCount = 0

                    if (shouldClearAllEvents) {
                        userProperties.clear()
                        userEvents.clear()
                    } else {
                        var eventsToClear = EVENT_CACHE_SIZE
                        // For example, with 13 queued events, 10 are polled and 3 remain.
                        while (userEvents.size > 0 && eventsToClear > 0) {
                            userEvents.poll()
                            eventsToClear--
                        }
                    }
                }

                override fun onError(entries: List<JSONObject>?, throwable: Throwable?) {
                    AppLogger.warningThrowable(TAG, "sendAnalyticsDataToLoggos: onError: Failed to upload report", throwable)
                    isUploadingReport = false

                    // If failed to upload with not initialized, and we can try again
                    if (throwable?.message.equals("Loggos is not initialized.") && retryCount < 4) {
                        initLoggosAndRetry(shouldClearAllEvents)
                    } else {
                        retryCount = 0
                    }
                }
            })
        }
    }

    private fun initLoggosAndRetry(shouldClearAllEvents: Boolean) {
        // When no stored Loggos domain is found, nothing is retried and retryCount keeps its
        // current value.
        val loggosDomain = PreferenceManager.getInstance().getStringValue("loggos", brandId, null)
        if (!loggosDomain.isNullOrEmpty()) {
            InfraCore.instance.loggosClient.init(loggosDomain, brandId, mutableListOf())
            retryCount++
            sendAnalyticsDataToLoggos(shouldClearAllEvents)
        } else {
            AppLogger.debug(TAG, "initLoggosAndRetry: Loggos domain not found. Cannot send analytics report.")
        }
    }

    fun setBrandId(brandId: String?) {
        // A null or empty argument leaves the previous brandId in place.
        if (!brandId.isNullOrEmpty()) this.brandId = brandId
    }

    fun setIsAnalyticsEnabled(isEnabled: Boolean) {
        this.isAnalyticsEnabled = isEnabled
    }

    private fun shouldSendImmediately(eventKind: Any?): Boolean {
        return eventKind == AnalyticsEventKind.Trigger.LOGOUT ||
                eventKind == AnalyticsEventKind.Trigger.HANDLE_PUSH
    }

    private fun getBrandAppId(): String {
        // Preferences are read only while appId is empty and a brandId is known. An empty result
        // leaves appId empty, so the lookup repeats on the next call.
        if (appId.isEmpty() && brandId.isNotEmpty()) {
            // Try to get the missing app id from preferences.
            AppLogger.debug(TAG, "getBrandAppId: Missing appId, trying to get it from shared preference.")
            appId = PreferenceManager.getInstance().getStringValue("APP_ID_PREFERENCE_KEY", "appLevelPreferences", "")
        }
        return appId
    }

    private fun getSessionId(): String {
        // The id is created once per instance and kept after the property map is cleared, so
        // rebuilt properties reuse the same sessionId.
        if (sessionId.isEmpty()) sessionId = UUID.randomUUID().toString()
        return sessionId
    }
}
