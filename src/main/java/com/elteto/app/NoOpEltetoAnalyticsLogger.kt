package com.elteto.app

/** Analytics logger that discards every event. */
object NoOpEltetoAnalyticsLogger : EltetoAnalyticsLogger {
    /**
     * Ignores both name and parameters, so null map values cause no trouble.
     */
    override fun logEvent(name: String, parameters: Map<String, Any?>) = Unit
}
