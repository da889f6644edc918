/*
 * Keeps a volatile on/off state that starts off. updateFeatureFlags turns it on only when the
 * controller is allowed, growth acceptance is enabled and shared-node sessions are disabled.
 */
package com.elteto.core.network

class GrowthAcceptanceModeController(
    private val allowed: Boolean,
) {
    @Volatile
    private var enabled: Boolean = false

    @Synchronized
    fun updateFeatureFlags(
        growthAcceptanceEnabled: Boolean,
        sharedNodeAcceptanceSessionEnabled: Boolean,
    ) {
        enabled =
            allowed &&
            growthAcceptanceEnabled &&
            !sharedNodeAcceptanceSessionEnabled
    }

    val isEnabled: Boolean
        get() = allowed && enabled
}
