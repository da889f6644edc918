/*
 * Finishes a pending foreground wait by replaying the current VPN state, then refreshing traffic
 * and paywall presentation and signaling a cold start.
 */
package com.elteto.app

import com.elteto.core.model.VpnConnectionState
import kotlin.jvm.internal.Ref

internal suspend fun ConnectionSessionCoordinator.onForegroundAwaitResolved(
    awaiting: Boolean,
    awaitingForeground: Ref.BooleanRef,
) {
    // Runs only once per wait because the shared flag is cleared first.
    if (!awaiting || !awaitingForeground.element) return
    awaitingForeground.element = false
    val state = dependencies.vpnController.state.value
    if (state is VpnConnectionState.Connected || state is VpnConnectionState.Failed) {
        handleVpnStateChange(state, false)
    }
    syncTrafficExhaustionPresentation()
    maybePresentOnboardingPaywall()
    onForegroundOrPageEntered(reason = "cold_start")
}
