package app.session2

import app.metrics.Throughput
import app.model.Connected
import app.model.VpnState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class PollingLoopCoroutine(
    private val state: VpnState,
    private val monitor: Throughput,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (state is Connected) {
            val now = System.currentTimeMillis()
            monitor.saveLog(now)
            // Writes one throughput log per second. The delay is also where cancellation stops the
            // loop.
            delay(1_000L)
        }
    }
}
