/*
 * Turns one speed-test result into a 0–100 quality score. score rates each bounded metric by
 * piecewise-linear interpolation over a band table, blends the five ratings with fixed weights,
 * subtracts a penalty for severe conditions, then rounds and clamps. The VPN flag switches to
 * looser ping and jitter tables, weights that favour throughput, and a penalty based on packet
 * loss alone. The object holds no state, so each call stands on its own.
 */
package com.elteto.core.model

import kotlin.math.max
import kotlin.math.roundToInt

object SpeedTestQualityScorer {
    /**
     * Returns a higher-is-better integer; vpnConnected defaults to false, which selects the
     * stricter direct-connection tables.
     */
    fun score(input: SpeedTestQualityInput, vpnConnected: Boolean = false): Int {
        val down = input.boundedDownloadMbps
        // Example: 30 Mbps falls between 20→44 and 35→58, so the rating is 44 + 14 × (10/15) ≈
        // 53.3; 1000 Mbps or more scores 100.
        val downRating = interpolateAscending(
            down,
            listOf(
                0.0 to 0.0,
                5.0 to 18.0,
                10.0 to 30.0,
                20.0 to 44.0,
                35.0 to 58.0,
                50.0 to 68.0,
                75.0 to 78.0,
                100.0 to 86.0,
                200.0 to 93.0,
                400.0 to 97.0,
                1000.0 to 100.0
            )
        )

        val up = input.boundedUploadMbps
        val upRating = interpolateAscending(
            up,
            listOf(
                0.0 to 0.0,
                2.0 to 18.0,
                5.0 to 36.0,
                10.0 to 52.0,
                20.0 to 68.0,
                35.0 to 80.0,
                50.0 to 88.0,
                100.0 to 95.0,
                250.0 to 100.0
            )
        )

        // Ping tables list latency from low to high with falling ratings; without VPN, 100 ms lies
        // between 80→78 and 120→62, giving 78 − 16 × 0.5 = 70, and 400 ms or more floors at 8.
        val pingRating = interpolateDescending(
            input.boundedPingMs,
            if (vpnConnected) {
                listOf(
                    50.0 to 100.0,
                    100.0 to 94.0,
                    200.0 to 84.0,
                    400.0 to 68.0,
                    600.0 to 50.0,
                    800.0 to 30.0,
                    1200.0 to 8.0
                )
            } else {
                listOf(
                    20.0 to 100.0,
                    35.0 to 96.0,
                    50.0 to 90.0,
                    80.0 to 78.0,
                    120.0 to 62.0,
                    180.0 to 42.0,
                    250.0 to 24.0,
                    400.0 to 8.0
                )
            }
        )

        val jitterRating = interpolateDescending(
            input.boundedJitterMs,
            if (vpnConnected) {
                listOf(
                    10.0 to 100.0,
                    30.0 to 92.0,
                    80.0 to 78.0,
                    150.0 to 60.0,
                    300.0 to 38.0,
                    500.0 to 18.0,
                    800.0 to 4.0
                )
            } else {
                listOf(
                    3.0 to 100.0,
                    8.0 to 93.0,
                    15.0 to 84.0,
                    25.0 to 70.0,
                    40.0 to 54.0,
                    60.0 to 34.0,
                    100.0 to 12.0
                )
            }
        )

        // Loss uses one table in both modes and reaches 0 at 15% or more.
        val lossRating = interpolateDescending(
            input.boundedPacketLossPercent,
            listOf(
                0.0 to 100.0,
                0.5 to 96.0,
                1.0 to 90.0,
                2.0 to 74.0,
                3.0 to 60.0,
                5.0 to 40.0,
                8.0 to 18.0,
                15.0 to 0.0
            )
        )

        // Both weight sets sum to 1.0, so the blend stays within 0–100 before the penalty.
        val weighted = if (vpnConnected) {
            downRating * 0.48 +
                upRating * 0.20 +
                pingRating * 0.14 +
                jitterRating * 0.06 +
                lossRating * 0.12
        } else {
            downRating * 0.40 +
                upRating * 0.15 +
                pingRating * 0.22 +
                jitterRating * 0.10 +
                lossRating * 0.13
        }

        val penalty = if (vpnConnected) {
            severeConditionPenaltyVpn(input)
        } else {
            severeConditionPenalty(input)
        }

        // The penalty can push the result below zero, so it is clamped after rounding.
        return (weighted - penalty)
            .roundToInt()
            .coerceIn(0, 100)
    }

    /**
     * Takes only the harsher tier of each metric, so the total ranges from 0 to 42; for example,
     * 4% loss, 200 ms ping and 10 ms jitter give 10 + 8 + 0 = 18.
     */
    private fun severeConditionPenalty(input: SpeedTestQualityInput): Double {
        var penalty = 0.0
        if (input.boundedPacketLossPercent >= 5.0) {
            penalty += 18.0
        } else if (input.boundedPacketLossPercent >= 3.0) {
            penalty += 10.0
        }
        if (input.boundedPingMs >= 250.0) {
            penalty += 14.0
        } else if (input.boundedPingMs >= 180.0) {
            penalty += 8.0
        }
        if (input.boundedJitterMs >= 60.0) {
            penalty += 10.0
        } else if (input.boundedJitterMs >= 40.0) {
            penalty += 5.0
        }
        return penalty
    }

    /**
     * Ping and jitter add nothing here; only packet loss is penalized, at most 14 points.
     */
    private fun severeConditionPenaltyVpn(input: SpeedTestQualityInput): Double {
        var penalty = 0.0
        if (input.boundedPacketLossPercent >= 5.0) {
            penalty += 14.0
        } else if (input.boundedPacketLossPercent >= 3.0) {
            penalty += 8.0
        }
        return penalty
    }

    /**
     * Requires bands sorted by ascending input; values outside the table take the end rating, and
     * an empty list yields 0.
     */
    private fun interpolateAscending(value: Double, bands: List<Pair<Double, Double>>): Double {
        val first = bands.firstOrNull() ?: return 0.0
        val last = bands.lastOrNull() ?: return 0.0
        if (value <= first.first) return first.second
        if (value >= last.first) return last.second
        for (index in 1 until bands.size) {
            val lower = bands[index - 1]
            val upper = bands[index]
            // Stops at the first upper bound the value does not exceed, then interpolates linearly
            // inside that segment.
            if (!(value > upper.first)) {
                // The 0.0001 floor avoids division by zero when two adjacent bands share an input.
                val progress = (value - lower.first) / max(upper.first - lower.first, 0.0001)
                return lower.second + (upper.second - lower.second) * progress
            }
        }
        return last.second
    }

    /**
     * Uses the same algorithm as interpolateAscending and is called with tables whose ratings fall
     * as the input rises; the inputs must still be sorted ascending.
     */
    private fun interpolateDescending(value: Double, bands: List<Pair<Double, Double>>): Double {
        val first = bands.firstOrNull() ?: return 0.0
        val last = bands.lastOrNull() ?: return 0.0
        if (value <= first.first) return first.second
        if (value >= last.first) return last.second
        for (index in 1 until bands.size) {
            val lower = bands[index - 1]
            val upper = bands[index]
            if (!(value > upper.first)) {
                val progress = (value - lower.first) / max(upper.first - lower.first, 0.0001)
                return lower.second + (upper.second - lower.second) * progress
            }
        }
        return last.second
    }
}
