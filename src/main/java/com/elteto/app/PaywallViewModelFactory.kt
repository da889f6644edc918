/*
 * Creates PaywallViewModel for the lifecycle library. It takes the repository, reporter, guard,
 * monetization and ad visibility from the shared dependencies, and passes the presentation and
 * entitlement callback through.
 */
package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class PaywallViewModelFactory(
    private val dependencies: PaywallDependencies,
    private val presentation: PaywallPresentation,
    private val onEntitlementActivated: suspend () -> Unit,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // monetization() and boostAdVisible() are evaluated on every create call, so each new view
        // model gets their current values.
        if (modelClass.isAssignableFrom(PaywallViewModel::class.java)) {
            return PaywallViewModel(
                paywallRepository = dependencies.paywallRepository,
                presentation = presentation,
                onEntitlementActivated = onEntitlementActivated,
                funnelEventReporter = dependencies.funnelEventReporter,
                purchaseChannelGuard = dependencies.purchaseChannelGuard,
                monetization = dependencies.monetization(),
                boostAdVisible = dependencies.boostAdVisible(),
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
