package com.evdedex.monitoring.cache

import com.evdedex.infra.preferences.PreferenceManager
import com.evdedex.monitoring.sdk.MonitoringParams

/**
 * What the monitoring requests need for one brand: the init params (whose app install id is the
 * engagement URL's path), and, kept in PreferenceManager under the brand, its service domains from
 * CSDS and the session and visitor ids that the engagement service gave.
 */
class MonitoringParamsCache(val accountId: String) {

    /**
     * Held only in memory, unlike the preference-backed values below, so it must be set again
     * after a restart.
     */
    private var params: MonitoringParams? = null

    val path: String?
        get() = params?.appInstallId

    var domain: String?
        get() = read(DOMAIN_KEY)
        set(value) = write(DOMAIN_KEY, value)

    var cdnDomain: String?
        get() = read(CDN_DOMAIN_KEY)
        set(value) = write(CDN_DOMAIN_KEY, value)

    var idpDomain: String?
        get() = read(IDP_DOMAIN_KEY)
        set(value) = write(IDP_DOMAIN_KEY, value)

    var sessionId: String?
        get() = read(SESSION_ID_KEY)
        set(value) = write(SESSION_ID_KEY, value)

    var visitorId: String?
        get() = read(VISITOR_ID_KEY)
        set(value) = write(VISITOR_ID_KEY, value)

    /** The visitor id, under the name that an error's "vid" is kept with. */
    var vid: String?
        get() = visitorId
        set(value) {
            visitorId = value
        }

    fun getParams(): MonitoringParams? = params

    fun setParams(params: MonitoringParams?) {
        this.params = params
    }

    /** Keeps the brand's domains from the CSDS map of service to base URI. */
    fun updateDomains(servers: Map<String, String>) {
        // A service missing from the map sets its domain to null, so stale domains are not kept.
        domain = servers[MONITORING_SERVICE]
        cdnDomain = servers[AC_CDN_SERVICE]
        idpDomain = servers[IDP_SERVICE]
    }

    fun clear() {
        params = null
        // Covers every key in KEYS, so a key added above must also be listed there to be cleared.
        KEYS.forEach { PreferenceManager.getInstance().remove(it, accountId) }
    }

    /**
     * Values are kept per accountId; the default is null when nothing is stored.
     */
    private fun read(key: String): String? = PreferenceManager.getInstance().getStringValue(key, accountId, null)

    private fun write(key: String, value: String?) = PreferenceManager.getInstance().setStringValue(key, accountId, value)

    companion object {
        private const val MONITORING_SERVICE = "monitoring"
        private const val AC_CDN_SERVICE = "acCdnDomain"
        private const val IDP_SERVICE = "idp"
        private const val DOMAIN_KEY = "monitoring_domain"
        private const val CDN_DOMAIN_KEY = "monitoring_cdn_domain"
        private const val IDP_DOMAIN_KEY = "monitoring_idp_domain"
        private const val SESSION_ID_KEY = "monitoring_session_id"
        private const val VISITOR_ID_KEY = "monitoring_visitor_id"
        // Must name every preference key of this class; clear removes only these.
        private val KEYS = listOf(DOMAIN_KEY, CDN_DOMAIN_KEY, IDP_DOMAIN_KEY, SESSION_ID_KEY, VISITOR_ID_KEY)
    }
}
