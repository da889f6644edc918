/*
 * Waits until shortly before a monotonic deadline, then runs one stall check under a timeout and
 * returns its outcome together with the finish time.
 */
package app.session2

import kotlin.math.max
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

class DelayedRetryContinuation(
    private val deadline: Long,
    private val viewModel: TunnelController,
    private val session: ActiveBackendConnection,
) {
    suspend operator fun invoke(): Pair<ProbeOutcome, Long> {
        // Sleep until 4 s before the deadline, then probe for at most 3 s.
        val delay = deadline - viewModel.appContext.monotonicMillis()
        // If fewer than 4 s remain, for example 2500 ms, the sleep is clamped to zero and the
        // probe starts at once.
        delay(max(0L, delay - 4000))
        val stallEntered = viewModel.appContext.monotonicMillis()
        // The probe gets at most 3 s, less if less time is left, and never below 1 ms; with 1500
        // ms left it gets 1500 ms.
        val timeoutMs = minOf(3000L, (deadline - stallEntered).coerceAtLeast(1))
        val result = withTimeoutOrNull(timeoutMs) {
            StallCheckContinuation(viewModel, session)(this)
        }
        // A timeout yields a no-data outcome whose timedOut is the time the probe ran.
        val outcome = result ?: ProbeOutcome(
            timedOut = viewModel.appContext.monotonicMillis() - stallEntered,
            receivedData = false,
            reusedSessionIds = emptyList(),
        )
        return Pair(outcome, viewModel.appContext.monotonicMillis())
    }
}
