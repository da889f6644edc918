package com.elteto.core.model

import kotlin.math.max

/**
 * Eases the displayed speed toward each sample, with separate rise and fall
 * responses, and decays it to zero while samples read zero.
 */
class LiveSpeedSmoother(
    private val displayCapMbps: Double,
    private val riseResponse: Double = 0.32,
    private val fallResponse: Double = 0.20,
    private val zeroDecay: Double = 0.72,
    initialDisplayedMbps: Double = 0.0,
) {
    var displayedMbps: Double = initialDisplayedMbps.coerceIn(0.0, max(1.0, displayCapMbps))
        private set

    fun next(sampleMbps: Double): Double {
        val target = sampleMbps.coerceIn(0.0, displayCapMbps)
        val current = displayedMbps
        displayedMbps = when {
            // Starting from zero, the display jumps straight to the sample instead of easing up.
            current == 0.0 -> target
            // Below 0.5 it snaps to zero, e.g. 0.6 * 0.72 = 0.432 becomes 0.
            target == 0.0 -> (current * zeroDecay).takeIf { it >= 0.5 } ?: 0.0
            // Example: current 10, target 20 gives 10 + 10 * 0.32 = 13.2.
            target >= current -> current + (target - current) * riseResponse
            else -> current + (target - current) * fallResponse
        }
        return displayedMbps
    }

    fun reset() {
        displayedMbps = 0.0
    }
}
