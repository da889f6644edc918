package com.elteto.core.network

import com.elteto.core.model.AutoSelectCandidate
import com.elteto.core.model.AutoSelectProbe
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel

/**
 * Runs bounded concurrent preprobes over a pool-ordered candidate snapshot.
 *
 * Successful candidates come first, in completion order, followed by the
 * remaining batch candidates in input order. Failing probes do not throw.
 */
class AutoSelectPreprobe internal constructor(
    private val probe: suspend (AutoSelectProbe) -> Boolean,
    private val nanoTime: () -> Long,
) {
    internal constructor(
        probe: suspend (AutoSelectProbe) -> Boolean,
    ) : this(probe, System::nanoTime)

    /**
     * Probes at most [count] candidates that have a probe and waits at most
     * min(timeout, remaining Auto Select budget) for their results.
     * Candidates without a probe are included in the batch without
     * counting against [count].
     *
     * @param remainingBudgetMillis Time left in the selection budget.
     */
    suspend fun probeNextBatch(
        candidates: List<AutoSelectCandidate>,
        count: Int,
        timeoutMillis: Long,
        remainingBudgetMillis: Long,
    ): List<AutoSelectCandidate> {
        if (remainingBudgetMillis <= 0L || candidates.isEmpty()) return emptyList()
        return probeNextBatchUntilDeadline(
            candidates = candidates,
            count = count,
            timeoutMillis = timeoutMillis,
            deadlineNanos = nanoTime() + TimeUnit.MILLISECONDS.toNanos(remainingBudgetMillis),
        )
    }

    suspend fun probeNextBatchUntilDeadline(
        candidates: List<AutoSelectCandidate>,
        count: Int,
        timeoutMillis: Long,
        deadlineNanos: Long,
    ): List<AutoSelectCandidate> = coroutineScope {
        // toMillis truncates, so less than 1 ms left counts as no budget.
        val remainingBudgetMillis = TimeUnit.NANOSECONDS.toMillis(deadlineNanos - nanoTime())
        if (remainingBudgetMillis <= 0L || candidates.isEmpty()) return@coroutineScope emptyList()

        // This check runs after the empty-result checks, so an expired budget or empty input never
        // fails here.
        require(count > 0 && timeoutMillis > 0L)
        val batch = ArrayList<AutoSelectCandidate>()
        var probed = 0
        // Example: candidates [A(probe), B(none), C(probe), D(probe)] with count 2 give batch [A,
        // B, C] and probed 2.
        for (candidate in candidates) {
            batch += candidate
            if (candidate.probe == null) continue
            probed++
            if (probed == count) break
        }

        // Each probe job sends one completion token; the channel is sized
        // to the number of probed candidates.
        val channel = Channel<Unit>(capacity = probed)
        val successful = Collections.synchronizedList(ArrayList<AutoSelectCandidate>())
        val results = try {
            // The value of withTimeoutOrNull is discarded, so when the budget expires the method
            // still returns the successes gathered so far and then the rest of the batch.
            withTimeoutOrNull(remainingBudgetMillis) {
                coroutineScope {
                    val jobs = batch.mapNotNull { candidate ->
                        val target = candidate.probe ?: return@mapNotNull null

                        launch {
                            ensureActive()

                            val remaining = TimeUnit.NANOSECONDS.toMillis(
                                deadlineNanos - nanoTime(),
                            )
                            if (remaining <= 0L) {
                                // A token is still sent so that the receive loop gets exactly one
                                // per job.
                                channel.send(Unit)
                                return@launch
                            }

                            val reachable = try {
                                val effectiveTimeout = minOf(timeoutMillis, remaining)
                                withTimeoutOrNull(effectiveTimeout) {
                                    probe(target)
                                } == true
                            } catch (throwable: CancellationException) {
                                // A cancellation of this job is rethrown here; any other
                                // CancellationException from the probe counts as an unreachable
                                // candidate.
                                ensureActive()
                                false
                            } catch (throwable: Exception) {
                                false
                            }
                            ensureActive()
                            // A probe that finishes after the shared deadline is not counted as
                            // successful.
                            if (reachable && deadlineNanos - nanoTime() > 0L) {
                                successful += candidate
                            }
                            channel.send(Unit)
                        }
                    }

                    // jobs.size equals probed, which is the channel capacity, so send never
                    // suspends.
                    repeat(jobs.size) { channel.receive() }
                    jobs.joinAll()
                }
            }

            // Successful candidates first, then the rest of the batch.
            val successfulIds = successful.mapTo(LinkedHashSet()) { it.nodeId }
            // Successful candidates are matched by nodeId, so every batch entry sharing a
            // successful candidate's nodeId is left out of the tail.
            successful + batch.filter { it.nodeId !in successfulIds }
        } catch (throwable: Throwable) {
            channel.cancel()
            throw throwable
        }
        channel.cancel()
        results
    }
}
