/*
 * Reconciles checkout state with the screen's shared state each time run is called. While busy, it
 * first re-shows or resets a hidden checkout. When not busy and the checkout is mid-flow, it
 * clears the selected plan, resumes checkout and stops. Otherwise it adopts the entry source as
 * the selected plan, starts a plans refresh only if nothing has been loaded yet, and starts
 * checkout login when both the checkout and the route wait for login.
 */
package app.session2

import androidx.compose.runtime.MutableState
import app.main.startCheckoutLogin
import app.main.startReconnect
import kotlinx.coroutines.CoroutineScope

internal class PurchaseStateObserver(
    private val purchaseViewModel: CheckoutViewModel,
    private val isBusy: MutableState<Boolean>,
    private val paymentState: MutableState<DirectPurchaseUiState>,
    private val selectedPlan: MutableState<Any?>,
    private val plans: MutableState<List<Any>>,
    private val isLoadingPlans: MutableState<Boolean>,
    private val vpnState: Any,
    private val reconnectStatus: Any,
    private val scope: CoroutineScope,
    private val appContainer: Any,
    private val sessionState: Any,
    private val connectionState: Any,
    private val authState: MutableState<NavigationRoute>,
    private val loginState: Any,
    private val loginAction: Any,
    private val loginRedirect: Any
) {
    fun run() {
        if (isBusy.value) {
            val current = purchaseViewModel.uiState.value
            // A hidden checkout with no attempt is replaced by a fresh DirectPurchaseUiState; one
            // with an attempt is only made visible again.
            if (current.checkoutHidden) {
                purchaseViewModel.uiState.value = if (current.attempt == null) {
                    DirectPurchaseUiState()
                } else {
                    current.copy(checkoutHidden = false)
                }
            }
        }
        // Any stage other than IDLE or PAID_CONFIRMED counts as in progress, so the entry-source
        // branch below sees an in-progress stage only while isBusy is true.
        if (!isBusy.value && paymentState.value.stage !in listOf(
                AuthStatus.IDLE,
                AuthStatus.PAID_CONFIRMED
            )
        ) {
            selectedPlan.value = null
            purchaseViewModel.handleCheckoutResume()
            return
        }
        val entrySource = paymentState.value.entrySource
        if (entrySource != null &&
            paymentState.value.stage !in listOf(
                AuthStatus.IDLE,
                AuthStatus.PAID_CONFIRMED
            )
        ) {
            // Plans are loaded only when nothing was selected, loaded or loading yet
            val shouldStartPlansRefresh =
                selectedPlan.value == null && plans.value.isEmpty() && !isLoadingPlans.value
            // The refresh flag is computed before this assignment, since selectedPlan is non-null
            // afterwards and checking it later would always block the refresh.
            selectedPlan.value = entrySource
            if (shouldStartPlansRefresh) {
                startReconnect(
                    vpnState, reconnectStatus, scope, isLoadingPlans, appContainer, sessionState, plans, selectedPlan,
                    connectionState,
                )
            }
        }
        // The route reaches AwaitingLogin from a PAYMENT destination in PaymentStatusSync.
        if (paymentState.value.stage == AuthStatus.AWAITING_AUTHENTICATION &&
            authState.value == NavigationRoute.AwaitingLogin
        ) {
            startCheckoutLogin(loginState, loginAction, loginRedirect, authState)
        }
    }
}
