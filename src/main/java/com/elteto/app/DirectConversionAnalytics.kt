/*
 * A single-method interface, so a lambda can implement it.
 */
package com.elteto.app

internal fun interface DirectConversionAnalytics {
    fun track(event: DirectConversionEvent)
}
