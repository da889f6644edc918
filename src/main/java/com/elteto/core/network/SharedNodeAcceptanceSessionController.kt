/*
 * Holds one session id that is exposed only while the controller is allowed and the feature is
 * enabled. Enabling creates an id if none exists, disabling clears it, and lease expiry replaces
 * it.
 */
package com.elteto.core.network

import java.util.UUID

class SharedNodeAcceptanceSessionController(
    private val allowed: Boolean,
    private val sessionIdFactory: () -> String = { UUID.randomUUID().toString() }
) {
    @Volatile
    private var activeSessionId: String? = null

    @Volatile
    private var featureEnabled: Boolean = false

    @Synchronized
    fun updateFeatureEnabled(enabled: Boolean) {
        if (!allowed || !enabled) {
            featureEnabled = false
            activeSessionId = null
            return
        }

        // An existing id survives repeated enable calls, while a null left by a rejected factory
        // value is retried here.
        if (!featureEnabled || activeSessionId == null) {
            featureEnabled = true
            activeSessionId = createSessionIdOrNull()
        }
    }

    // Reads without locking and returns null whenever either flag is off, even if an id is stored.
    fun currentSessionId(): String? {
        val sessionId = activeSessionId
        return if (allowed && featureEnabled) sessionId else null
    }

    @Synchronized
    fun rotateAfterLeaseExpired() {
        if (allowed && featureEnabled) {
            activeSessionId = createSessionIdOrNull()
        }
    }

    // Only values that parse as a UUID are accepted; anything else yields null.
    private fun createSessionIdOrNull(): String? {
        return runCatching {
            UUID.fromString(sessionIdFactory().trim()).toString()
        }.getOrNull()
    }
}
