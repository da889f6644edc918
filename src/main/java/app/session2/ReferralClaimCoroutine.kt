/*
 * Claims the reward for one milestone and drives the view model's state through the claim. On
 * failure it records an error and, when rate limited, starts a cooldown countdown. On success it
 * reloads referral status, tracks the claim and posts a success event or a refresh error.
 */
package app.session2

import androidx.lifecycle.viewModelScope
import app.model.ReferralErrorCode
import app.model.ReferralException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReferralClaimCoroutine(
    private val viewModel: ReferralViewModel2,
    private val milestone: Int
) {
    suspend fun run() {
        val vm = viewModel
        // Clears any earlier error and success event, so the state shows only this claim's
        // outcome.
        vm.stateHolder.value = vm.stateHolder.value.copy(
            isClaiming = true,
            errorMessage = null,
            successEvent = null
        )
        val result = runCatching {
            withContext(vm.repository.dispatchers.service) {
                vm.repository.claimReward(milestone)
            }
        }.getOrElse { e ->
            vm.stateHolder.value = vm.stateHolder.value.copy(
                isClaiming = false,
                errorMessage = e.message ?: "referral_claim_failed"
            )
            val re = e as? ReferralException
            if (re?.code == ReferralErrorCode.RATE_LIMITED) {
                // A missing retryAfterSeconds falls back to 60. The value is clamped to 1..3600,
                // so 0 becomes 1 and 7200 becomes 3600.
                val seconds = re.retryAfterSeconds ?: 60L
                // The earlier refreshJob is cancelled, so only one countdown updates
                // claimCooldownSecondsRemaining.
                vm.refreshJob?.cancel()
                val safeSeconds = seconds.coerceIn(1L, 3600L).toInt()
                vm.stateHolder.value = vm.stateHolder.value.copy(claimCooldownSecondsRemaining = safeSeconds)
                vm.refreshJob = vm.viewModelScope.launch { CountdownCoroutine(safeSeconds, vm).run() }
            }
            return
        }

        // A failed reload does not undo the claim; it only changes the final state to
        // referral_refresh_failed.
        val reloaded = runCatching { vm.loadReferralStatus() }.isSuccess
        vm.refreshAfterClaim()

        // Tracked whenever claimReward succeeded, whatever the reload outcome.
        ReferralTracking.sink.track(
            "referral_reward_claimed",
            mapOf("milestone_count" to milestone, "reward_days" to result.rewardDays)
        )

        vm.stateHolder.value = if (reloaded) {
            vm.stateHolder.value.copy(isClaiming = false, successEvent = ReferralSuccessEvent(result.rewardDays))
        } else {
            vm.stateHolder.value.copy(isClaiming = false, errorMessage = "referral_refresh_failed")
        }
    }
}
