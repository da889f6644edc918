/*
 * Reactivation analytics sink that ignores every tracked event and does nothing.
 */
package com.elteto.app

internal object NoOpReactivationAnalytics : ReactivationAnalytics {
    override fun track(event: ReactivationEvent) = Unit
}
