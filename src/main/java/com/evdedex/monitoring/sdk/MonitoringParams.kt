package com.evdedex.monitoring.sdk

import org.json.JSONArray

/**
 * The monitoring params. Given at init, they carry the app install id (the engagement URL's path)
 * and may carry a known connector id; given with a request, its entry points and engagement
 * attributes.
 */
data class MonitoringParams @JvmOverloads constructor(
        val appInstallId: String? = null,
        val entryPoints: JSONArray? = null,
        val engagementAttributes: JSONArray? = null,
        val connectorId: String? = null)
