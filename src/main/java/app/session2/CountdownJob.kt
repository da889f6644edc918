/*
 * Counts down from startSeconds, writing each remaining value into the view model's
 * cooldownSecondsRemaining once per second and finishing at zero.
 */
package app.session2

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

class CountdownJob(private val startSeconds: Int, private val viewModel: ReferralViewModel) {

        suspend fun run() {
            var remaining = startSeconds
            while (remaining > 0) {
                viewModel.mutableState.update { it.copy(cooldownSecondsRemaining = remaining) }
                delay(1000L)
                remaining--
            }
            // Also runs when startSeconds is zero or negative, where the loop is skipped.
            viewModel.mutableState.update { it.copy(cooldownSecondsRemaining = 0) }
        }
    }
