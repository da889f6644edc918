/*
 * Counts a cooldown down once per second, writing each newly computed remaining time into the
 * shared Compose state and calling onFinished when it drops to zero or below.
 */
package app.session2

import app.model.RewardedAdEligibility
import app.update.ConnectScreen
import kotlinx.coroutines.delay
import state.ComposeState

class ClaimCooldownTicker(
    private val onFinished: () -> Unit,
    private val remainingSeconds: ComposeState<Long>,
    private val startTime: Long?,
    private val repository: RewardedAdEligibility,
) {

    suspend fun run() {
        // If the value is already zero or less, neither the loop nor onFinished runs.
        if (remainingSeconds.value > 0L) {
            while (remainingSeconds.value > 0L) {
                delay(1_000L)
                // The value is recomputed from startTime on every tick, not decremented.
                val remaining = ConnectScreen.remainingSeconds(startTime, repository)
                remainingSeconds.value = remaining
            }
            onFinished()
        }
    }
}
