package com.elteto.app

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Process-wide singleton; configured is an AtomicBoolean shared by all callers.
 */
object AdMobBootstrap {
    private val configured = AtomicBoolean(false)

    val hasRequiredConfig: Boolean
        get() = "ca-app-pub-0000000000000000~0000000000".isNotBlank() &&
            "".isNotBlank()

    val isConfigured: Boolean
        get() = configured.get() &&
            hasRequiredConfig

    fun configureIfNeeded(context: Context, consentGate: AdConsentGate) {
        // No-op: ad initialization is disabled in this build.
    }
}
