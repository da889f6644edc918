/*
 * Computes the animation values for one moment of an 800 ms brand splash, as a pure function of
 * elapsed time, plus the rule for when it plays. Each property maps elapsed milliseconds through
 * clamped 0..1 progress windows, shaped by a cubic ease-out or a normalised spring.
 */
package com.elteto.app

import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.sin
import kotlin.math.sqrt

internal fun pekpikSplashFrame(elapsedMillis: Long): PekpikSplashFrame {
    val elapsed = elapsedMillis.coerceAtLeast(0L)
    val logoScale = when {
        // The logo dips to 0.94, is back at 1 by 280 ms, shrinks to 0.97 by 340 ms and returns to
        // 1 at 400 ms. For example, at 60 ms easeOut(0.5) is 0.875, giving a scale of 0.9475.
        elapsed <= 120L -> 1f - easeOut(progress(elapsed, 0L, 120L)) * 0.06f
        elapsed <= 280L -> 0.94f + easeOut(progress(elapsed, 120L, 280L)) * 0.06f
        elapsed <= 340L -> 1f - progress(elapsed, 280L, 340L) * 0.03f
        else -> 0.97f + progress(elapsed, 340L, 400L) * 0.03f
    }
    val logoYFraction = when {
        elapsed <= 120L -> 0f
        elapsed <= 280L -> -0.15f * springProgress(progress(elapsed, 120L, 280L))
        else -> -0.15f * (1f - springProgress(progress(elapsed, 280L, 400L)))
    }
    // The logo fades out over the first 120 ms, stays at 0 until 300 ms because progress clamps,
    // then fades back in by 520 ms.
    val logoAlpha = if (elapsed < 120L) {
        1f - progress(elapsed, 0L, 120L)
    } else {
        progress(elapsed, 300L, 520L)
    }
    val ringAlpha = easeOut(progress(elapsed, 260L, 440L))
    val ringScale = when {
        elapsed <= 560L -> 1f
        elapsed <= 600L -> 1f - progress(elapsed, 560L, 600L) * 0.92f
        else -> 0.08f + progress(elapsed, 600L, 640L) * 0.92f
    }
    // The exit fade is quadratic: at 725 ms progress is 0.5, so exitAlpha is 0.75.
    val exitProgress = progress(elapsed, 650L, 800L)
    return PekpikSplashFrame(
        logoScale = logoScale,
        logoYFraction = logoYFraction,
        logoAlpha = logoAlpha,
        ringAlpha = ringAlpha,
        ringScale = ringScale,
        exitAlpha = 1f - exitProgress * exitProgress,
        finished = elapsed >= 800L,
    )
}

internal fun shouldPlayPekpikSplash(
    coldStart: Boolean,
    animationsEnabled: Boolean,
): Boolean = coldStart && animationsEnabled

private fun progress(value: Long, start: Long, end: Long): Float =
    ((value - start).toFloat() / (end - start)).coerceIn(0f, 1f)

private fun easeOut(value: Float): Float {
    val inverse = 1f - value
    return 1f - inverse * inverse * inverse
}

// Underdamped spring curve, normalised so that it ends exactly at 1.
private fun springProgress(value: Float): Float {
    if (value <= 0f || value >= 1f) return value
    val response = 0.7
    val damping = 10.0
    val angular = sqrt(0.51) * damping
    return (springPosition(response, damping, angular, value.toDouble()) /
        springPosition(response, damping, angular, 1.0)).toFloat()
}

private fun springPosition(
    response: Double,
    damping: Double,
    angular: Double,
    time: Double,
): Double = 1.0 - exp(-response * damping * time) *
    (cos(angular * time) + response * damping / angular * sin(angular * time))
