/*
 * Measures round-trip time to one probe target while holding a semaphore permit, and packages the
 * result as a measurement with a timestamped snapshot.
 */
package app.billing

import android.util.Log
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

// Probes one target while holding a permit; failures are logged and yield null.
private suspend fun probeLatency(
    semaphore: Semaphore,
    reporter: LatencyReporter,
    target: ProbeTarget,
): ProbeMeasurement? = semaphore.withPermit {
    runCatching {
        // The value from scope is converted with toInt, so the snapshot stores the round trip as
        // an Int.
        val rtt = reporter.scope(target.host, target.port).toInt()
        // measuredAtMs is read from reporter.clock() after the probe returns, so it records when
        // the probe finished.
        ProbeMeasurement(
            target = target,
            snapshot = PassiveServerLatencySnapshot(
                port = target.port,
                rttMs = rtt,
                measuredAtMs = reporter.clock(),
                serverId = target.serverId,
                host = target.host,
            ),
        )
    }.onFailure { error ->
        Log.w("EltetoPassiveLatency", "Latency probe failed for ${target.serverId}", error)
    }.getOrNull()
}
