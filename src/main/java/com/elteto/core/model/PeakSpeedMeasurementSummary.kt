/*
 * Holds the uncapped peak, the display-capped speed and its fraction of the cap.
 */
package com.elteto.core.model

data class PeakSpeedMeasurementSummary(
    val peakMbps: Double,
    val displayMbps: Double,
    val normalizedProgress: Double,
)
