/*
 * Records the paywall as presented for the given context, tagged with the cached traffic state
 * version, only while the ladder flag is set.
 */
package com.elteto.app

import androidx.compose.runtime.State

internal suspend fun markPaywallPresentedIfEnabled(
    context: PaywallContext,
    container: AppContainer,
    growthConversionLadderEnabled: State<Boolean>,
) {
    if (!growthConversionLadderEnabled.value) return
    // The traffic snapshot is taken at call time, and any exception from it or the coordinator
    // reaches the caller, since nothing here catches it.
    container.growthLifecycleCoordinator.markPaywallPresented(
        context,
        container.trafficSyncRepository.snapshot().cachedTrafficStateVersion,
    )
}
