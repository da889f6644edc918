/*
 * Builds the purchase-flow view model for a ViewModelProvider, handing each constructor dependency
 * through unchanged, so every instance it creates shares the same repository, attempt store and
 * callbacks.
 */
package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.elteto.core.data.DirectCheckoutRepository

/**
 * Parameters with defaults can be left out: refreshCheckoutOnce then reuses reconcileCheckout,
 * refreshPlans does nothing, and portalAllowed always answers true.
 */
internal class DirectPurchaseFlowViewModelFactory(
    private val repository: DirectCheckoutRepository,
    private val attemptStore: DirectPurchaseAttemptStore,
    private val reconcileCheckout: suspend () -> DirectCheckoutReconciliation,
    private val refreshCheckoutOnce: suspend () -> DirectCheckoutReconciliation = reconcileCheckout,
    private val validateAfterAuthentication: suspend (
        PersistedDirectPurchaseAttempt,
    ) -> Boolean,
    private val checkoutAllowed: suspend () -> Boolean,
    private val currentAuthority: () -> DirectPurchaseAuthority?,
    private val awaitCurrentAuthority: suspend () -> DirectPurchaseAuthority?,
    private val analytics: DirectConversionAnalytics = EltetoAnalyticsDirectConversionAnalytics,
    private val refreshPlans: suspend () -> Unit = {},
    private val portalAllowed: suspend () -> Boolean = { true },
) : ViewModelProvider.Factory {
    // Each call constructs a new view model; the provider decides whether to reuse it.
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Throws IllegalArgumentException for any requested class that cannot hold a
        // DirectPurchaseFlowViewModel, so the unchecked cast below only runs for a compatible
        // type.
        require(modelClass.isAssignableFrom(DirectPurchaseFlowViewModel::class.java))
        @Suppress("UNCHECKED_CAST")
        return DirectPurchaseFlowViewModel(
            repository = repository,
            attemptStore = attemptStore,
            reconcileCheckout = reconcileCheckout,
            refreshCheckoutOnce = refreshCheckoutOnce,
            validateAfterAuthentication = validateAfterAuthentication,
            checkoutAllowed = checkoutAllowed,
            currentAuthority = currentAuthority,
            awaitCurrentAuthority = awaitCurrentAuthority,
            analytics = analytics,
            refreshPlans = refreshPlans,
            portalAllowed = portalAllowed,
        ) as T
    }
}
