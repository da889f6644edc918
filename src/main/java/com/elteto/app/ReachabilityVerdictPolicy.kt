package com.elteto.app

/**
 * Reachable when a single round has enough successes, or when enough distinct
 * targets succeeded across all rounds.
 */
object ReachabilityVerdictPolicy {
    const val REQUIRED_SUCCESSES: Int = 2

    fun isReachable(rounds: List<List<ProbeTargetResult>>): Boolean {
        val rustVerdict = rounds.any { round ->
            round.count(ProbeTargetResult::success) >= REQUIRED_SUCCESSES
        }
        // Counts distinct URLs, so the same target succeeding in two rounds counts once, not
        // twice.
        val successfulTargets = rounds.flatten()
            .filter(ProbeTargetResult::success)
            .map(ProbeTargetResult::url)
            .distinct()
            .size >= REQUIRED_SUCCESSES
        return rustVerdict || successfulTargets
    }
}
