/*
 * Carries raw speed-test measurements and exposes each one clamped at zero, so negative readings
 * never reach the scoring curves.
 */
package com.elteto.core.model

data class SpeedTestQualityInput(
    val downloadMbps: Double,
    val uploadMbps: Double,
    val pingMs: Double,
    val jitterMs: Double,
    val packetLossPercent: Double
) {
    val boundedDownloadMbps = maxOf(0.0, downloadMbps)
    val boundedUploadMbps = maxOf(0.0, uploadMbps)
    val boundedPingMs = maxOf(0.0, pingMs)
    val boundedJitterMs = maxOf(0.0, jitterMs)
    val boundedPacketLossPercent = maxOf(0.0, packetLossPercent)
}
