/*
 * Groups probe results by round together with overall reachability and elapsed time.
 */
package com.elteto.app

data class ProbeOutcome(
    val rounds: List<List<ProbeTargetResult>>,
    val reachable: Boolean,
    val elapsedMillis: Long
) {
    /**
     * A URL that succeeds in several rounds is counted once.
     */
    val successCount: Int
        get() = rounds
            .flatten()
            .filter { result -> result.success }
            .map { result -> result.url }
            .distinct()
            .size
}
