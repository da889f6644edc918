package app.session2

import kotlinx.coroutines.delay

internal class DelayedFlagReset(
    private val sharedRetryDelayMs: Long,
    private val retryCutoffMs: Long,
    private val vm: TunnelController
) {
    suspend fun run() {
        // Waits for what is left of a 90-second window.
        val delayForRetryMs = 90000L - (sharedRetryDelayMs - retryCutoffMs)
        // E.g. 30000 and 10000 wait 70000 ms; a negative result returns immediately.
        delay(delayForRetryMs)
        vm.onRecoveryExhausted(false)
    }
}
