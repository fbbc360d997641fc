package com.evdedex.monitoring.sdk

import android.content.Context

/** What Monitoring.init takes: the application context, the brand (account) id and the params. */
data class MonitoringInternalInitParams(
        val applicationContext: Context?,
        val brandId: String?,
        val monitoringParams: MonitoringParams?)
