/*
 * Progress snapshot passed to speed-test callbacks, with the current stage, the fraction done, the
 * live speed and metrics that default to null.
 */
package com.elteto.core.data

data class SpeedTestProgress(
    val stage: SpeedTestStage,
    val progressFraction: Float,
    val currentSpeedMbps: Double = 0.0,
    val latencyMs: Double? = null,
    val jitterMs: Double? = null,
    val packetLossPercent: Double? = null,
    val downloadMbps: Double? = null,
    val uploadMbps: Double? = null
)
