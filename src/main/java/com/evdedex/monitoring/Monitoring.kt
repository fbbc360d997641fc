/*
 * Holds monitoring state for the process and exposes a shared instance through the companion
 * object. init stores the context and brand id, builds a per-brand params cache and a request
 * manager, and sets the initialized flag. logout clears the cache and resets the flag.
 * getEngagement reaches the request manager only after init has succeeded and while the network is
 * connected; otherwise it reports the reason through the callback.
 */
package com.evdedex.monitoring

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.evdedex.infra.NetworkStatus
import com.evdedex.infra.log.AppLogger
import com.evdedex.monitoring.cache.MonitoringParamsCache
import com.evdedex.monitoring.managers.MonitoringRequestManager
import com.evdedex.monitoring.model.LPMonitoringIdentity
import com.evdedex.monitoring.requests.EngagementRequest
import com.evdedex.monitoring.sdk.MonitoringInternalInitParams
import com.evdedex.monitoring.sdk.MonitoringParams
import com.evdedex.monitoring.sdk.callbacks.EngagementCallback
import com.evdedex.monitoring.sdk.callbacks.EngagementError

open class Monitoring {

    /**
     * init creates this for the current brand and logout sets it back to null; code outside the
     * class can read it but cannot assign it.
     */
    var paramsCache: MonitoringParamsCache? = null
        private set
    private var brandId: String? = null
    var applicationContext: Context? = null
        private set
    private var appHandler: Handler? = null
    /**
     * This flag gates getEngagement and is true only between a successful init and the next
     * logout.
     */
    private var initialized = false
    private var requestManager: MonitoringRequestManager? = null

    open fun isInitialized(): Boolean = initialized

    fun init(monitoringInternalInitParams: MonitoringInternalInitParams): Boolean {
        AppLogger.i(TAG, "init: Monitoring module version = 4.10.0")
        AppLogger.i(TAG, "Initializing Monitoring SDK. MonitoringInternalInitParams: $monitoringInternalInitParams")

        // The handler is created before the brand check, so postOnMainThread works even when init
        // then returns false.
        this.appHandler = Handler(Looper.getMainLooper())

        // first phase - extract application context and brandId
        this.applicationContext = monitoringInternalInitParams.applicationContext
        this.brandId = monitoringInternalInitParams.brandId
        // isEmpty treats both null and an empty string as missing, so the later non-null
        // assertions on brandId cannot fail.
        if (TextUtils.isEmpty(brandId)) {
            AppLogger.w(TAG, "BrandId is empty. Aborting")
            return false
        }

        // get a new instance of params cache for this brand
        this.paramsCache = MonitoringParamsCache(brandId!!)

        paramsCache?.let {
            // set the sdkParams object
            it.setParams(monitoringInternalInitParams.monitoringParams)

            // initialize managers
            this.requestManager = MonitoringRequestManager(brandId!!, it)

            initialized = true

            return true
        } ?: return false
    }

    open fun logout(): Boolean {
        AppLogger.i(TAG, "Logging out...")

        // Calling logout before init, or twice in a row, changes nothing and still returns true.
        if (!initialized) {
            AppLogger.w(TAG, "Not initialized")
            return true
        }

        // clear the params cache
        paramsCache?.clear()

        // nullify objects
        paramsCache = null
        brandId = null
        applicationContext = null

        this.initialized = false

        return true
    }

    open fun getEngagement(context: Context, monitoringId: List<LPMonitoringIdentity>?,
                           sdeData: MonitoringParams?, callback: EngagementCallback) {

        AppLogger.i(TAG, "GetEngagement. LPMonitoringIdentity: ${AppLogger.mask(monitoringId?.firstOrNull())
        }, SDE: ${AppLogger.mask(sdeData)}")

        // The error goes to the callback on the caller's thread with a null second argument, and
        // no request is built.
        if (!initialized) {
            AppLogger.w(TAG, "Not initialized")
            callback.onError(EngagementError.NOT_INITIALIZED, null)
            return
        }

        if (!NetworkStatus.isConnected()) {
            // case if there's no Internet connection now
            AppLogger.i(TAG, "No network. calling callback.onError")
            callback.onError(EngagementError.NO_NETWORK, null)
            return
        }

        val engagementRequest = EngagementRequest(context, monitoringId, sdeData, callback)


        // The same callback is passed twice: once inside the request and once directly to the
        // manager.
        requestManager?.getEngagement(context, engagementRequest, callback)

    }

    fun postOnMainThread(runnable: Runnable) {
        // This does nothing until init has run, because init is the only place that creates the
        // handler.
        appHandler?.post(runnable)
    }

    companion object {
        private const val TAG = "Monitoring"
        private val instance = Monitoring()

        @JvmStatic
        fun getInstance(): Monitoring = instance
    }
}
