/*
 * Discards every conversion event, so calls to track do nothing.
 */
package com.elteto.app

internal object NoOpDirectConversionAnalytics : DirectConversionAnalytics {

    override fun track(event: DirectConversionEvent) = Unit
}
