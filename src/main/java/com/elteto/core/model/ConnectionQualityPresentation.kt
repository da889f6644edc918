/*
 * Turns a raw quality score into a display score clamped to 0..100 plus a tier label. When the VPN
 * is connected, it boosts the score and applies lower thresholds.
 */
package com.elteto.core.model

import kotlin.math.min
import kotlin.ranges.coerceIn

/**
 * The primary constructor takes displayScore and label as given, without clamping them or checking
 * that they agree.
 */
data class ConnectionQualityPresentation(
    val displayScore: Int,
    val label: ConnectionQualityLabel
) {
    // Connected scores get an 8-point boost, capped at 100.
    constructor(score: Int, vpnConnected: Boolean) : this(
        if (vpnConnected) min(score.coerceIn(0, 100) + 8, 100) else score.coerceIn(0, 100),
        labelFor(
            if (vpnConnected) min(score.coerceIn(0, 100) + 8, 100) else score.coerceIn(0, 100),
            vpnConnected
        )
    )

    companion object {
        // Picks a tier from the already adjusted score. The connected thresholds are lower for
        // each tier except FAIR, whose floor is 35 in both.
        private fun labelFor(score: Int, vpnConnected: Boolean): ConnectionQualityLabel {
            return if (vpnConnected) {
                // A raw 75 while connected becomes 83 and lands in EXCELLENT; disconnected, it
                // stays 75 and is GOOD.
                when (score) {
                    in 82..100 -> ConnectionQualityLabel.EXCELLENT
                    in 68..81 -> ConnectionQualityLabel.VERY_GOOD
                    in 52..67 -> ConnectionQualityLabel.GOOD
                    in 35..51 -> ConnectionQualityLabel.FAIR
                    else -> ConnectionQualityLabel.POOR
                }
            } else {
                // Any score below 35 falls through to POOR.
                when (score) {
                    in 88..100 -> ConnectionQualityLabel.EXCELLENT
                    in 76..87 -> ConnectionQualityLabel.VERY_GOOD
                    in 58..75 -> ConnectionQualityLabel.GOOD
                    in 35..57 -> ConnectionQualityLabel.FAIR
                    else -> ConnectionQualityLabel.POOR
                }
            }
        }
    }
}
