/*
 * Turns the paywall opener into a one-argument function. The constructor captures the view model,
 * coroutine scope, app container and the Compose state holders. Each call hands them, together
 * with the given `PaywallContext`, to `openPremiumPaywall`.
 */
package app.session2

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.main.openPremiumPaywall
import kotlinx.coroutines.CoroutineScope

/**
 * The fields are forwarded in declaration order. Many of them share the type `MutableState<Any?>`,
 * so swapping two of them would still compile but would feed the wrong state into
 * `openPremiumPaywall`.
 */
class PremiumPaywallLauncher(
    val viewModel: ReactivationFlowViewModel,
    val uCoroutine: CoroutineScope,
    val premiumStatusState: State<Any?>,
    val paywallVisibleState: MutableState<Any?>,
    val pendingPurchaseState: MutableState<Any?>,
    val loadingState: MutableState<Any?>,
    val ctaEnabledState: MutableState<Any?>,
    val trialEligibleState: State<Any?>,
    val selectedPlanState: MutableState<Any?>,
    val errorState: MutableState<Any?>,
    val restoringState: MutableState<Any?>,
    val dismissedState: State<Any?>,
    val appContainer: AppContainer,
    val contextState: MutableState<Any?>,
    val entryModeState: MutableState<Any?>,
    val entrySourceState: MutableState<Any?>
) : (PaywallContext) -> Unit {
    /**
     * Each call reuses the same captured holders, so state written during one paywall launch is
     * still there on the next.
     */
    override fun invoke(paywallContext: PaywallContext) {
        openPremiumPaywall(
            viewModel,
            uCoroutine,
            premiumStatusState,
            paywallVisibleState,
            pendingPurchaseState,
            loadingState,
            ctaEnabledState,
            trialEligibleState,
            selectedPlanState,
            errorState,
            restoringState,
            dismissedState,
            appContainer,
            contextState,
            entryModeState,
            entrySourceState,
            paywallContext
        )
    }

}
