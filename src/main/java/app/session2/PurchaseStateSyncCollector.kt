/*
 * Resets or refreshes the redeem and referral view models from the current account state. A
 * logged-out session clears the redeem state and the processing flag. Any other session loads
 * redeem status once and launches a preferences sync when auto sync is on. A second, independent
 * check keeps referral data loaded only for an eligible, authenticated account and clears it
 * otherwise.
 */
package app.session2

import app.model.Authenticated
import app.model.LoggedOutState
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PurchaseStateSyncCollector(
    private val checkoutViewModel: ReferralViewModel,
    private val navigationViewModel: AccountOwner,
    private val billingViewModel: ReferralViewModel2,
    private val purchaseStateFlow: ComposeState,
    private val processingFlow: ComposeState,
    private val autoSyncFlow: ComposeState,
    private val eligibleFlow: ComposeState,
    private val checkoutHiddenFlow: ComposeState,
    private val guestCheckoutFlow: ComposeState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The cast throws ClassCastException if the flow holds anything other than AccountUiState.
        val isLoggedOut = (purchaseStateFlow.value as AccountUiState).sessionState == LoggedOutState

        if (isLoggedOut) {
            processingFlow.value = false
            checkoutViewModel.redeemedOnce = false
            checkoutViewModel.pendingCodes.clear()
            val stateHolder = checkoutViewModel.mutableState
            stateHolder.value = RedeemState()
        } else {
            val hasRedeemed = checkoutViewModel.redeemedOnce
            val isLoading = checkoutViewModel.mutableState.value.isLoadingStatus
            // Together, redeemedOnce and isLoadingStatus stop refresh from firing again after a
            // redeem or while a load is still running.
            if (!hasRedeemed && !isLoading) {
                checkoutViewModel.refresh()
            }
            if (autoSyncFlow.value == true) {
                // The sync is launched in navigationViewModel's viewModelScope rather than the
                // given scope, so it is cancelled when that view model is cleared.
                navigationViewModel.viewModelScope.launch(
                    block = PreferencesSyncCoroutine(navigationViewModel)
                )
            }
        }
        // This is true only when eligibleFlow holds true and the session is Authenticated. A null
        // eligible value counts as false.
        val hidden = eligibleFlow.value == true &&
                (purchaseStateFlow.value as AccountUiState).sessionState is Authenticated
        if (hidden) {
            if (!billingViewModel.hasLoaded && !billingViewModel.mutableState.value.isLoading) {
                billingViewModel.refresh()
            }
        } else {
            // Clearing hasLoaded and resetting the state means the next eligible, authenticated
            // pass calls refresh again.
            checkoutHiddenFlow.value = false
            AccountComposables.setBooleanStateS(guestCheckoutFlow, false)
            billingViewModel.hasLoaded = false
            billingViewModel.mutableState.value = ReferralUiState()
        }
    }
}
