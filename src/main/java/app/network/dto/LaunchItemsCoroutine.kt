/*
 * Launches one probe coroutine for each candidate that has a probe, as children of the receiver
 * scope. It then waits for one handler signal per launched probe and finally joins them all.
 */
package app.network.dto

import app.runtime.Awaiter
import app.model.AutoSelectCandidate
import app.session2.TaggedHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

internal class LaunchItemsCoroutine(
    private val items: ArrayList<AutoSelectCandidate>,
    private val limitMs: Long,
    private val context: TaggedHolder,
    private val handler: Awaiter,
    private val startTime: Long,
    private val extras: kotlin.collections.List<Any?>,
) {
    suspend operator fun CoroutineScope.invoke() {

        // Candidates with a null probe launch nothing and are filtered out, so jobs.size counts
        // only started probes; when there are none, both the waits and the join finish at once.
        var jobs = items.map { item ->
            item.probe?.let { probe ->
                launch {
                        probeCandidate(limitMs, context, handler, startTime, extras, item, probe)
                }

            }
        }.filterNotNull()

        // One signal is awaited per launched probe before all of them are joined.
        repeat(jobs.size) {
            handler.await()
        }

        jobs.joinAll()

    }

}
