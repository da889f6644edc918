/*
 * Holds the boost UI state: home status, ad button and ad phase, activation flag, an optional
 * message, and pending expiry or heavy-traffic paywalls.
 */
package com.elteto.app

import com.elteto.core.model.BoostHomePrimary
import com.elteto.core.model.BoostHomeStatus

/**
 * The defaults give a hidden status with nothing pending.
 */
internal data class BoostUiModel(
    val status: BoostHomeStatus = BoostHomeStatus(BoostHomePrimary.Hidden),
    val adButtonVisible: Boolean = false,
    val adPhase: BoostAdPhase = BoostAdPhase.IDLE,
    val activating: Boolean = false,
    val message: BoostMessage? = null,
    val pendingExpiryPaywall: ExpiryPaywallRequest? = null,
    val pendingHeavyTrafficPaywall: Boolean = false,
)
