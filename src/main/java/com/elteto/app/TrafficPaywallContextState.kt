/*
 * Bundles a paywall context, whether the reward-recovery card shows, and the selected upgrade
 * path.
 */
package com.elteto.app

data class TrafficPaywallContextState(
    val context: PaywallContext,
    val showRewardRecoveryCard: Boolean,
    val selectedUpgradePath: TrafficPaywallUpgradePath
)
