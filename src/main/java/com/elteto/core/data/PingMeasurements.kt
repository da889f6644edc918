/*
 * Holds one set of ping results: latency and jitter in milliseconds, and packet loss as a percent.
 */
package com.elteto.core.data

internal data class PingMeasurements(
    val latencyMs: Double,
    val jitterMs: Double,
    val packetLossPercent: Double
)
