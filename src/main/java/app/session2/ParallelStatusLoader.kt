/*
 * Runs one ReachabilityCheck per name in parallel on the given scope and returns one result per
 * name, in input order. The checks share a concurrent result map, a counter of remaining names and
 * a deferred that ends the wait. Once the deferred completes, all launched jobs are cancelled, and
 * any name without a recorded result gets a failed entry timed from the start.
 */
package app.session2

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ParallelStatusLoader(
    private val owner: ReachabilityProbe,
    private val names: List<String>,
    private val exclusions: Set<String>,
) {

    suspend fun run(scope: CoroutineScope): List<ProbeTargetResult> {
        val startTime = owner.clock()
        val results = ConcurrentHashMap<String, ProbeTargetResult>()
        val done = CompletableDeferred<Unit>()
        val remaining = AtomicInteger(names.size)
        // With no names, no check is launched to complete done, so it is completed here; otherwise
        // the await below would suspend forever.
        if (names.isEmpty()) {
            done.complete(Unit)
        }
        val jobs = names.map { name ->
            scope.launch {
                ReachabilityCheck(
                    owner = owner,
                    name = name,
                    exclusions = exclusions,
                    results = results,
                    done = done,
                    remaining = remaining,
                ).run(this)
            }
        }
        done.await()
        // Checks that are still running are cancelled, so the method returns as soon as done
        // fires.
        jobs.forEach { it.cancel() }
        // Targets without a reported result count as failed.
        return names.map { name ->
            results[name] ?: ProbeTargetResult(owner.clock() - startTime, name, false)
        }
    }
}
