/*
 * Resolves the pending request held in localizedStrings against the current route, the loading
 * flag and two booleans, then acts on it; a null pending value makes the call do nothing. OPEN
 * clears the request, may reset the purchase flow, moves to MainRoute and loads the offer. DROP
 * clears it and resets the claim through context. WAIT leaves every state untouched, so a later
 * call re-evaluates the same request.
 */
package app.session2

import androidx.compose.runtime.MutableState
import app.main.isBlockingReason
import app.main.resetPurchaseFlow
import kotlinx.coroutines.CoroutineScope

// Decides, for the current root route, whether a pending request is opened, kept waiting or dropped.
internal fun RouteGateJob(
    localizedStrings: MutableState<GrowthReactivation?>,
    isForeground: MutableState<NavigationRoute>,
    valueName: MutableState<Boolean>,
    valueDependency: Boolean?,
    context: AccountOwner,
    valueParent: Boolean,
    checkoutViewModel: CheckoutViewModel,
    coroutineScope: CoroutineScope,
    activityState: MutableState<*>,
    valuePosition: MutableState<Me?>,
    valueParts: MutableState<*>,
    selectionState: MutableState<*>,
    progressState: MutableState<*>,
    valueChain: MutableState<*>,
    resultState: MutableState<*>,
    appContainer: AppContainer,
    partsOverride: MutableState<AccountState2?>
) {
    val value = localizedStrings.value
    if (value != null) {
        val currentRoute = isForeground.value
        val isLoading = valueName.value
        // valueDependency false drops the request, null waits, and true opens only when valueName
        // and valueParent are both false and the route is MainRoute or WelcomeRoute.
        val destination = when {
            valueDependency == false -> RouteGateAction.DROP
            valueDependency != null -> when {
                !isLoading && !valueParent -> when (currentRoute) {
                    // This when has no else, so any new NavigationRoute subtype must be placed in
                    // one of these branches for the code to compile.
                    MainRoute, WelcomeRoute, -> RouteGateAction.OPEN
                    SplashRoute, OnboardingRoute, LoginRequiredRoute, is EmailAuthRoute, is ReferralBind, -> RouteGateAction.WAIT
                }
                else -> RouteGateAction.WAIT
            }
            else -> RouteGateAction.WAIT
        }

        when (destination) {
            RouteGateAction.OPEN -> {
                // Clearing first means a repeated call finds null and cannot open the same request
                // twice; offerId and entrySource still come from the value read above.
                localizedStrings.value = null
                val account = valuePosition.value
                if (account != null && !account.isBlockingReason()) {
                    resetPurchaseFlow(
                        checkoutViewModel,
                        coroutineScope,
                        activityState,
                        valuePosition,
                        valueParts,
                        selectionState,
                        progressState,
                        valueChain,
                        resultState,
                        appContainer
                    )
                }
                isForeground.value = MainRoute
                partsOverride.value = AccountState2.ACCOUNT
                context.loadOffer(value.offerId, value.entrySource)
            }
            RouteGateAction.DROP -> {
                localizedStrings.value = null
                context.resetClaim()
            }
            RouteGateAction.WAIT -> Unit
        }
    }
}
