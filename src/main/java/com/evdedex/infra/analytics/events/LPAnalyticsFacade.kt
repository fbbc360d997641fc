package com.evdedex.infra.analytics.events

import com.evdedex.infra.analytics.AnalyticsService

/**
 * The base of the SDK's event trackers: each one logs through the shared analytics service.
 */
open class LPAnalyticsFacade(protected val analyticsService: AnalyticsService)
