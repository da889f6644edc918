/*
 * Exposes a function reference that reads total bytes from a ThroughputCheckpoint.
 */
package app.model

internal object TotalBytesAccessor {
    val TOTAL_BYTES: (ThroughputCheckpoint) -> Long = ThroughputCheckpoint::totalBytes
}
