/*
 * Runs block over every item at once, each call bounded by timeoutMillis, and returns what
 * winner.p() yields. Each item gets its own job running ParallelProbe, which hands a non-null
 * result to winner. One more job runs ParallelProbeSerializer, which calls p() on every item job
 * before offering null, so null is offered only after all probes have run.
 */
package app.network.dto

import kotlinx.coroutines.withTimeout

/** Результат первого успеха или `null`, если ни один элемент не дал успех. */
suspend fun <T, R> U6.B_2.BatchLaunchCoroutine(
    items: List<T>,
    timeoutMillis: Long,
    block: suspend (T) -> R?,
): R? {
    // An empty list returns null at once and starts no jobs.
    if (items.isEmpty()) return null
    val winner = U6.E_2.a<R?>()
    val pending = ArrayList<U6.g0_2>(items.size)
    items.forEach { item ->
        val job =
            U6.E_2.x(this) {
                ParallelProbe(
                    timeoutMillis = timeoutMillis,
                    winner = winner,
                    item = item,
                    block = block,
                )
            }
        pending += job
    }
    U6.E_2.x(this) {
        ParallelProbeSerializer(
            pendingJobs = pending,
            winner = winner,
        )
    }
    val result = winner.p()
    // Once a result is known, cancel whatever is still running in this scope.
    coroutineContext[U6.y.v]?.let { job -> job.D().forEach { child -> child.d(null) } }
    return result
}

private suspend fun <T, R> U6.B_2.ParallelProbe(
    timeoutMillis: Long,
    winner: U6.s_2<R?>,
    item: T,
    block: suspend (T) -> R?,
) {
    runCatching {
        // runCatching catches a timeout or any exception from block, so that item offers nothing
        // to winner.
        withTimeout(timeoutMillis) { block(item) }
    }.onSuccess { value ->
        if (value != null) {
            if (winner.X(value)) {
                coroutineContext[U6.y.v]?.let { j -> j.d(null) }
            }
        }
    }
}

private suspend fun <R> U6.B_2.ParallelProbeSerializer(
    pendingJobs: List<U6.g0_2>,
    winner: U6.s_2<R?>,
) {
    pendingJobs.forEach { child -> child.p() }
    winner.X(null)
}
