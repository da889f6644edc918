package app.session2

/**
 * Each inner list of rounds holds the per-target results of one probe round.
 */
data class ProbeOutcome(
    val rounds: List<List<ProbeTargetResult>>,
    val reachable: Boolean,
    val elapsedMillis: Long,
) {
    /** Number of distinct targets that succeeded in at least one round. */
    fun countReachableRounds(): Int =
        rounds.flatten().filter { it.success }.map { it.url }.distinct().size
}
