/*
 * Maps app state to telemetry wire values: default consent by country, membership tier and a
 * three-way connection state.
 */
@file:JvmName("TelemetryPolicyKt")

package com.elteto.app

import com.elteto.core.model.PremiumAccessSource
import com.elteto.core.model.VpnConnectionState

/**
 * An explicit user choice always wins; with none, consent holds only outside prompt countries, so
 * null with DE gives false.
 */
internal fun effectiveUserConsent(userChoice: Boolean?, countryCode: String?): Boolean =
    userChoice ?: !TelemetryPolicy.requiresConsentPrompt(countryCode)

internal fun telemetryMember(source: PremiumAccessSource): String = when (source) {
    PremiumAccessSource.NONE -> "free"
    PremiumAccessSource.ACTIVE_PROMO -> "trial"
    else -> "vip"
}

internal fun telemetryConnectionState(state: VpnConnectionState): String = when (state) {
    is VpnConnectionState.Connected -> "connected"
    VpnConnectionState.Disconnected, VpnConnectionState.Disconnecting, is VpnConnectionState.Failed -> "disconnected"
    else -> "connecting"
}
