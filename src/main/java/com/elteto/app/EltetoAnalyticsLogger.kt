/*
 * Contract for a sink taking an event name and nullable-valued parameters.
 */
package com.elteto.app

interface EltetoAnalyticsLogger {
    fun logEvent(name: String, parameters: Map<String, Any?>)
}
