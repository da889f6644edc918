package com.elteto.app

/**
 * Sends direct-conversion events to EltetoAnalytics, including funnel reporting.
 */
internal object EltetoAnalyticsDirectConversionAnalytics : DirectConversionAnalytics {
    override fun track(event: DirectConversionEvent) {
        EltetoAnalytics.logDirectConversion(event)
    }
}
