/*
 * Keys compared against trimmed, lowercased entry points when resolving rewarded-entry visibility.
 */
package com.elteto.core.model

object RewardedEntryPoints {
    const val CONNECT_GATE = "connect_gate"
    const val HOME_LOW_TRAFFIC = "home_low_traffic"
    const val EXHAUSTED_PAYWALL = "exhausted_paywall"
}
