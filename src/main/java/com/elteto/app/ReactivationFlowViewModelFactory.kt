/*
 * Builds ReactivationFlowViewModel instances for ViewModelProvider by passing the constructor's
 * dependencies through unchanged and in the order they are declared. Analytics, the in-app growth
 * flag and foregroundStatus have defaults, and foregroundStatus reuses the refreshStatus function
 * unless a caller gives it another one.
 */
package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.elteto.core.model.GrowthMutationResult
import com.elteto.core.model.GrowthStatus

internal class ReactivationFlowViewModelFactory(
    private val attemptStore: ReactivationAttemptStore,
    private val refreshStatus: suspend () -> GrowthStatus,
    private val claimOffer: suspend (String) -> GrowthMutationResult,
    private val currentAuthority: () -> ReactivationAuthority,
    private val awaitCurrentAuthority: suspend () -> ReactivationAuthority,
    private val featureAllowed: suspend () -> Boolean,
    private val analytics: ReactivationAnalytics = EltetoAnalyticsReactivationAnalytics,
    private val inAppGrowthEnabled: suspend () -> Boolean = { true },
    private val foregroundStatus: suspend () -> GrowthStatus = refreshStatus
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Throws IllegalArgumentException unless the requested class is ReactivationFlowViewModel
        // or one of its supertypes, so the unchecked cast below always matches.
        require(modelClass.isAssignableFrom(ReactivationFlowViewModel::class.java))
        return ReactivationFlowViewModel(
            attemptStore,
            refreshStatus,
            claimOffer,
            currentAuthority,
            awaitCurrentAuthority,
            featureAllowed,
            analytics,
            inAppGrowthEnabled,
            foregroundStatus
        ) as T
    }
}
