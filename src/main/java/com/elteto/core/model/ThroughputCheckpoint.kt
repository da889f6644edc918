/*
 * Pairs elapsed seconds with a byte total. Construction throws IllegalArgumentException if either
 * value is negative.
 */
package com.elteto.core.model

data class ThroughputCheckpoint(
    val elapsedSeconds: Double,
    val totalBytes: Long,
) {
    init {
        require(elapsedSeconds >= 0.0) { "elapsedSeconds must be >= 0" }
        require(totalBytes >= 0L) { "totalBytes must be >= 0" }
    }
}
