/*
 * Probes all targets at once on the IO dispatcher, and the semaphore caps how many run together.
 */
package app.billing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

suspend fun probeTargets(
    scope: CoroutineScope,
    reporter: LatencyReporter,
    targets: ArrayList<ProbeTarget>,
    semaphore: Semaphore,
): List<ProbeMeasurement> = targets
    .map { target ->
        scope.async(reporter.dispatchers.io) {
            // Failed probes yield null and are filtered out, which shortens the result.
            probeLatency(semaphore, reporter, target)
        }
    }
    .awaitAll()
    .filterNotNull()
