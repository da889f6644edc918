/*
 * Reacts to a subscription change by comparing the previous state, kept on the controller, with
 * the new one. Gaining access clears the reconnect state and the paywall prompt, and any change in
 * access relaunches the account route. A promo that has just run out shows a promo-expired
 * paywall. The method then sets requestedStop and flushes staging when needed.
 */
package app.session2

import app.model.LoggedOutState
import app.model.PremiumAccessSource
import app.model.SubscriptionState

class StateUpdateContinuation(
    private val viewModel: TunnelController,
) {
    suspend operator fun invoke(newState: SubscriptionState) {
        val old = viewModel.previousSubscription
        // The new state becomes the baseline for the next call before any reaction runs.
        viewModel.previousSubscription = newState
        if (!old.hasAccess() && newState.hasAccess()) {
            viewModel.canReconnect = false
            viewModel.hasSecondary = false
            viewModel.currentNotice = null
            if (!viewModel.endpointProbeFlow.value.automatic) {
                viewModel.reportFailure(null, 3)
            }
            viewModel.resetConnection()
            viewModel.uiState.value = viewModel.uiState.value.copy(paywallPrompt = null)
            viewModel.flushStaging()
        }

        if (!old.hasAccess() && newState.hasAccess()) {
            viewModel.launchAccountRoute { slot ->
                viewModel.reportFailure(null, 5)
            }
        } else if (old.hasAccess() && !newState.hasAccess()) {
            viewModel.launchAccountRoute { slot ->
                viewModel.reportFailure(null, 5)
            }
        }

        viewModel.applyPremiumSync(null)

        // requestedStop is read here before it is set to true further down.
        if (
            viewModel.requestedStop &&
            viewModel.sessionInfo != LoggedOutState &&
            !viewModel.uiState.value.showTrafficPaywall &&
            old.resolveAccessSource() == PremiumAccessSource.ACTIVE_PROMO &&
            newState.resolveAccessSource() == PremiumAccessSource.NONE
        ) {
            viewModel.applyPaywallState(
                status = ConnectionStatus.PROMO_EXPIRED,
                strategyStepRaw = 6,
            )
        }
        viewModel.updateOnboardingState()
        val wasStopped = viewModel.requestedStop
        viewModel.requestedStop = true
        // Staging is flushed the first time requestedStop is set, and after that only when access
        // actually flipped.
        if (!wasStopped) {
            viewModel.flushStaging()
        } else if (old.hasAccess() != newState.hasAccess()) {
            viewModel.flushStaging()
        }
    }
}
