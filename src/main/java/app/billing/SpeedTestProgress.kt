/*
 * Holds one speed-test progress update: stage, fraction done, current speed, and nullable latency,
 * jitter, loss and throughput figures.
 */
package app.billing

data class SpeedTestProgress(
    val stage: SpeedTestStage,
    val progressFraction: Float,
    val currentSpeedMbps: Double,
    val latencyMs: Double?,
    val jitterMs: Double?,
    val packetLossPercent: Double?,
    val downloadMbps: Double?,
    val uploadMbps: Double?,
)
