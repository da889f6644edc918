/*
 * Calls syncPurchase(true) when the stage is PAID_CONFIRMED and the user is logged in, reading
 * both states at call time. runCatching discards any failure.
 */
package app.session2

import androidx.compose.runtime.State

private class PurchaseSyncHandler(
    private val repository: AppContainer,
    private val purchaseState: State<DirectPurchaseUiState>,
    private val isLoggedIn: State<Boolean>
) {
    suspend fun run() {

        if (purchaseState.value.stage == AuthStatus.PAID_CONFIRMED && isLoggedIn.value) {
            runCatching { repository.notificationStore.syncPurchase(true) }
        }
     }
}
