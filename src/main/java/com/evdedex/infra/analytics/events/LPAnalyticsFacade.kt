package com.evdedex.infra.analytics.events

import com.evdedex.infra.analytics.AnalyticsService

/**
 * The base of the SDK's event trackers, given the shared analytics service.
 */
open class LPAnalyticsFacade(analyticsService: AnalyticsService)
