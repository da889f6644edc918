package com.elteto.app

/**
 * One frame of splash animation values; finished marks the last frame.
 */
internal data class PekpikSplashFrame(
    val scaleY: Float,
    val jumpFraction: Float,
    val checkProgress: Float,
    val wordmarkAlpha: Float,
    val eyeScaleY: Float,
    val alpha: Float,
    val finished: Boolean
)
