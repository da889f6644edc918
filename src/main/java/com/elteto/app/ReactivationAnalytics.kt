/*
 * Declares an interface through which reactivation events are tracked.
 */
package com.elteto.app

internal interface ReactivationAnalytics {
    fun track(event: ReactivationEvent)
}
