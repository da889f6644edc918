/*
 * Per-surface rewarded-ad flags; HIDDEN turns both off, and any reports whether either surface is
 * shown.
 */
package com.elteto.core.model

data class RewardedEntryVisibility(
    val homeLowTraffic: Boolean = false,
    val exhaustedPaywall: Boolean = false,
) {
    val any: Boolean
        get() = homeLowTraffic || exhaustedPaywall

    companion object {
        val HIDDEN = RewardedEntryVisibility()
    }
}
