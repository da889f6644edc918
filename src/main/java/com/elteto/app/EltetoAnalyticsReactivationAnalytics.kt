package com.elteto.app

/**
 * Sends reactivation events to EltetoAnalytics. They produce no funnel events.
 */
internal object EltetoAnalyticsReactivationAnalytics : ReactivationAnalytics {
    override fun track(event: ReactivationEvent) {
        EltetoAnalytics.logReactivation(event)
    }
}
