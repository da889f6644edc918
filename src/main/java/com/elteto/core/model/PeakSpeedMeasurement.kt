/*
 * Computes peak throughput from byte-count checkpoints, ignoring a warmup period and measuring
 * only spans at least the stable window long. summarize takes that peak, caps it for display and
 * scales it to a 0..1 progress value.
 */
package com.elteto.core.model

import kotlin.math.min

data class PeakSpeedMeasurement(
    val warmupDurationSeconds: Double,
    val stableWindowSeconds: Double,
    val displayCapMbps: Double,
) {
    init {
        require(warmupDurationSeconds >= 0.0) { "warmupDurationSeconds must be >= 0" }
        require(stableWindowSeconds >= 0.1) { "stableWindowSeconds must be >= 0.1" }
        require(displayCapMbps >= 1.0) { "displayCapMbps must be >= 1" }
    }

    fun summarize(checkpoints: List<ThroughputCheckpoint>): PeakSpeedMeasurementSummary {
        val peakMbps = bestStableMbps(checkpoints)
        val displayMbps = min(peakMbps, displayCapMbps)
        return PeakSpeedMeasurementSummary(
            peakMbps = peakMbps,
            displayMbps = displayMbps,
            normalizedProgress = (displayMbps / displayCapMbps).coerceAtMost(1.0),
        )
    }

    private fun bestStableMbps(checkpoints: List<ThroughputCheckpoint>): Double {
        val eligible = checkpoints
            .sortedWith(compareBy<ThroughputCheckpoint>({ it.elapsedSeconds }, { it.totalBytes }))
            .filter { it.elapsedSeconds >= warmupDurationSeconds }
        // With fewer than two eligible checkpoints there is no span to measure, so the peak is
        // 0.0.
        if (eligible.size < 2) return 0.0

        var best = 0.0
        // Every ordered pair of eligible checkpoints is tried, so the cost grows with the square
        // of the list size.
        for (endIndex in 1 until eligible.size) {
            val end = eligible[endIndex]
            for (startIndex in 0 until endIndex) {
                val start = eligible[startIndex]
                val duration = end.elapsedSeconds - start.elapsedSeconds
                if (duration < stableWindowSeconds) continue

                val bytes = end.totalBytes - start.totalBytes
                if (bytes <= 0) continue

                // Bytes become bits, divided by seconds and by a million: 2,500,000 bytes over 2.0
                // s gives 20,000,000 / 2 / 1e6 = 10.0 Mbps.
                val mbps = (bytes.toDouble() * 8.0) / duration / 1_000_000.0
                if (mbps > best) best = mbps
            }
        }
        return best
    }
}
