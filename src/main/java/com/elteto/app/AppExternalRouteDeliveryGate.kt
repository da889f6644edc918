package com.elteto.app

// Drops a repeated delivery of the same route that arrives within a short window.
class AppExternalRouteDeliveryGate {
    private var lastRoute: AppExternalRoute? = null
    private var lastHandledAtMillis: Long? = null

    fun shouldProcess(route: AppExternalRoute, nowMillis: Long = System.currentTimeMillis()): Boolean {
        val previousAt = lastHandledAtMillis
        // Only the identical route within one second is dropped. A dropped call leaves the
        // timestamp unchanged, so the window counts from the last accepted delivery.
        if (lastRoute == route && previousAt != null && nowMillis - previousAt < DUPLICATE_WINDOW_MILLIS) {
            return false
        }

        lastRoute = route
        lastHandledAtMillis = nowMillis
        return true
    }

    private companion object {
        const val DUPLICATE_WINDOW_MILLIS = 1_000L
    }
}
