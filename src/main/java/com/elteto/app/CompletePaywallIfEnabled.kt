/*
 * Completes the paywall through the growth lifecycle coordinator, but only while the ladder flag
 * is set.
 */
package com.elteto.app

import androidx.compose.runtime.State

internal suspend fun completePaywallIfEnabled(
    growthConversionLadderEnabled: State<Boolean>,
    container: AppContainer,
    reconnect: Boolean,
) {
    // The flag's current value is read on each call, so a later change takes effect at the next
    // call.
    if (!growthConversionLadderEnabled.value) return
    // Any exception from completePaywall is caught and dropped, so the caller never sees a failure
    // here.
    runCatching { container.growthLifecycleCoordinator.completePaywall(reconnect) }
}
