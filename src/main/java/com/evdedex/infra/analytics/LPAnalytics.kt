package com.evdedex.infra.analytics

import com.evdedex.infra.InfraCore
import com.evdedex.infra.analytics.events.LPAnalyticsConsumerActions
import com.evdedex.infra.analytics.events.LPAnalyticsFacade

/**
 * Provides a SINGLETON instance of the SDK's analytics service.
 * SDK Event trackers can be accessed via their own providers
 *
 */
abstract class LPAnalytics {

    companion object {
        /**
         * Resolved once, when the companion is first used. Both trackers share this same service
         * instance.
         */
        private val analyticsService = InfraCore.instance.analyticsService
    }

    /**
     * AnalyticsTracker
     */
    object EvdeDex : LPAnalyticsFacade(analyticsService)

    object ConsumerAction : LPAnalyticsConsumerActions(analyticsService) {
        /** The tracker as Java callers name it (LPAnalytics.ConsumerAction.instance). */
        @JvmField
        val instance = this
    }
}
