/*
 * Exposes a function reference that reads elapsed seconds from a ThroughputCheckpoint.
 */
package app.model

internal object ElapsedSecondsAccessor {
    val ELAPSED_SECONDS: (ThroughputCheckpoint) -> Double = ThroughputCheckpoint::elapsedSeconds
}
