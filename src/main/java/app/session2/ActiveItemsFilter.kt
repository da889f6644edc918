/*
 * Loads plans from the payment API, keeps those with options, runs the callback, then gives
 * store.k a direct-checkout state holding the plans with loading turned off.
 */
package app.session2

import app.billing.StripeSessionRepository
import app.proxy.nodes.ConnectConfig

suspend fun activeItemsFilter(config: ConnectConfig, callback: () -> Unit) {
    val plans = ((config.dependencies as AccountDependencies).directPayment.u as StripeSessionRepository).api.fetchPlans().filter { it.options.isNotEmpty() }
    callback()
    val store = config.uiState
    store.k(null, store.value.copy(directCheckout = store.value.directCheckout.copy(plans = plans, isLoading = false)))
}
