/*
 * Runs one reactivation claim by setting the app language from the offer, checking eligibility and
 * calling claimOffer. It then writes the claimed stage, reward and remaining traffic into
 * stateHolder and tracks an analytics event. isCurrentRequest is checked before and after the
 * network call, so a superseded request changes no state. Cancellation is always rethrown, and
 * other errors go to handleClaimError.
 */
package app.session2

import kotlinx.coroutines.CancellationException

/**
 * Claims a reactivation offer and moves the UI state to the claimed stage.
 * Results are applied only while the request started at [timestamp] is still current.
 */
internal class ClaimReactivationCoroutine(
    private val viewModel: GrowthViewModel,
    private val offer: ReactivationUiState,
    private val timestamp: Long,
    private val authority: ReactivationAuthority,
    private val requestId: String,
    private val previousState: ReactivationUiState
) {
    suspend fun run() {
        try {
            viewModel.appLanguageStore.set(languageTag(preferredLanguage(offer)))
            // An eligibility check that throws counts as not eligible, but cancellation is
            // rethrown so the coroutine still stops.
            val eligible = runCatching { viewModel.canClaim() }
                .onFailure { if (it is CancellationException) throw it }
                .getOrDefault(false)
            if (!eligible) {
                if (viewModel.isCurrentRequest(timestamp, authority)) {
                    viewModel.showError(ErrorReason.FORBIDDEN)
                }
                return
            }
            if (!viewModel.isCurrentRequest(timestamp, authority)) return
            val grantResult = viewModel.claimOffer(requestId)
            if (!viewModel.isCurrentRequest(timestamp, authority)) return

            // A missing reward or traffic state raises IllegalStateException, which the catch
            // below passes to handleClaimError if the request is still current.
            val reward = grantResult.grant?.rewardBytes
                ?: error("Reactivation claim response is missing grant.reward_bytes")
            // The top-level traffic state wins; the copy nested in status is used only when it is
            // null.
            val trafficState = grantResult.trafficState ?: grantResult.status?.trafficState
                ?: error("Reactivation claim response is missing traffic_state")
            viewModel.stateHolder.value = viewModel.stateHolder.value.copy(
                stage = ReactivationUiState.Stage.CLAIMED,
                hasClaimed = true,
                grantedRewardBytes = reward,
                trafficRemainingBytes = trafficState.trafficRemaining,
                isClaiming = false,
                step = ReactivationStep.RESOLVE
            )
            viewModel.analytics.track(
                ReactivationEventRecord.CoroutineClaim(
                    ClaimEvent.CLAIMED,
                    previousState.source,
                    ReactivationUiState.Stage.CLAIMED,
                    ReactivationOutcome.CLAIMED,
                    previousState.isPrefilled,
                )
            )
            // The language tag set at the start is reset to null on this success path.
            viewModel.appLanguageStore.set(null)
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Throwable) {
            // An authentication failure is handled whenever timestamp equals authJob, even if
            // isCurrentRequest would reject the request.
            if (e.classifyError() == ErrorReason.AUTHENTICATION_REQUIRED && timestamp == viewModel.authJob) {
                viewModel.handleClaimError(e)
                return
            }
            if (!viewModel.isCurrentRequest(timestamp, authority)) return
            viewModel.handleClaimError(e)
        }
    }
}
