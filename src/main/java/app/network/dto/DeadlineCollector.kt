/*
 * Probes a chosen prefix of candidates until a nanosecond deadline, then returns what was
 * collected, followed by the chosen candidates that produced nothing. The deadline becomes a
 * millisecond timeout, and probeCandidates fills the shared acc under withTimeoutOrNull. The
 * channel is closed on every exit.
 */
package app.network.dto

import app.model.AutoSelectCandidate
import app.session2.ConfigValueSupplier
import app.session2.TaggedHolder
import java.util.Collections
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withTimeoutOrNull

suspend fun collectUntilDeadline(
    deadlineNanos: Long,
    defaultRate: TaggedHolder,
    candidates: List<AutoSelectCandidate>,
    maxResults: Int,
    samplerInterval: Long,
): List<AutoSelectCandidate> {
    // For example, a deadline of 5_000_000_000 and a supplied 3_200_000_000 give 1800 ms; less
    // than 1 ms truncates to 0, and the next line returns empty.
    val timeoutMs = TimeUnit.NANOSECONDS.toMillis(
        deadlineNanos - ((defaultRate.extra as ConfigValueSupplier).invoke() as Number).toLong(),
    )
    if (timeoutMs <= 0L) return emptyList()
    if (candidates.isEmpty()) return emptyList()
    // This check runs only after the early returns, so bad limits with an empty list or an expired
    // deadline return empty rather than throwing.
    require(maxResults > 0 && samplerInterval > 0L)

    // Take candidates in order until maxResults of them carry a probe.
    val wantedResults = ArrayList<AutoSelectCandidate>()
    var pending = 0
    for (candidate in candidates) {
        wantedResults.add(candidate)
        // With maxResults 2 and probes on A, C and D in [A, B, C, D], the prefix is A, B, C.
        // Without enough probes, every candidate is kept.
        if (candidate.probe != null && ++pending == maxResults) break
    }

    val config = Channel<AutoSelectCandidate>(pending)
    val acc = Collections.synchronizedList(ArrayList<AutoSelectCandidate>())
    try {
        // On timeout the block is cancelled and its null result is dropped; acc keeps whatever was
        // added before that.
        withTimeoutOrNull(timeoutMs) {
            probeCandidates(wantedResults, deadlineNanos, defaultRate, config, samplerInterval, acc)
        }
        // Collected results first, then the selected candidates that produced none.
        val wantedIds = acc.mapTo(LinkedHashSet()) { it.nodeId }
        val leftovers = wantedResults.filter { it.nodeId !in wantedIds }
        return acc + leftovers
    } finally {
        config.close()
    }
}
