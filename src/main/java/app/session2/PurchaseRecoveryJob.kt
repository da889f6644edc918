/*
 * Saves a copy of the checkout session as JSON to the view model's pending-purchase store, then
 * hands that same copy to processCheckout. Any failure in either step except cancellation becomes
 * a recoverable-error UI state instead of propagating.
 */
package app.session2

import java.util.concurrent.CancellationException

class PurchaseRecoveryJob(
    private val purchaseManager: CheckoutViewModel,
    private val state: CheckoutSession,
) {
    suspend fun recover() {
        runCatching {
            val purchaseType: PurchaseType = PurchaseType.PURCHASE
            val session: CheckoutSession = state.copy()
            val store: PendingPurchaseStore = purchaseManager.attemptStore
            val json: String = CheckoutHelpers.toJson(session)
            store.save(json)
            purchaseManager.processCheckout(session)
        }.onFailure { throwable: Throwable ->
            if (throwable is CancellationException) throw throwable
            val uiState = purchaseManager._uiState
            val current: DirectPurchaseUiState = uiState.value
            val status: AuthStatus = AuthStatus.RECOVERABLE_ERROR
            val purchaseType: PurchaseType = PurchaseType.PURCHASE
            uiState.value = current.copy(
                status = status,
                latestCheckoutSession = state.copy(),
                latestErrorCode = CheckoutErrorCode.TEMPORARILY_UNAVAILABLE,
                catalog = null
            )
        }
    }
}
