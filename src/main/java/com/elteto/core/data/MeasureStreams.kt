/*
 * Launches streamCount workers in parallel in the caller's scope on the repository's IO
 * dispatcher. All workers share one deadline and one byte counter, and the call suspends until
 * every worker finishes.
 */
package com.elteto.core.data

import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

private class MeasureStreams(
    private val streamCount: Int,
    private val repository: DefaultSpeedTestRepository,
    private val streamWorker: suspend (
        streamIndex: Int,
        deadlineNanos: Long,
        progressBytes: AtomicLong,
    ) -> Unit,
    private val deadlineNanos: Long,
    private val byteCounter: AtomicLong,
) {
    suspend operator fun invoke(scope: CoroutineScope): List<Unit> {
        // Capacity is clamped because a negative size would throw; repeat then runs zero times.
        val deferreds = ArrayList<Deferred<Unit>>(streamCount.coerceAtLeast(0))
        repeat(streamCount) { streamIndex ->
            deferreds += scope.async(repository.dispatchers.io) {
                streamWorker(streamIndex, deadlineNanos, byteCounter)
            }
        }
        // awaitAll throws as soon as any worker fails.
        return deferreds.awaitAll()
    }
}
