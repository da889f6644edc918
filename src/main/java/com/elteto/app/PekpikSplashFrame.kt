/*
 * Immutable set of splash animation values for one frame, plus a finished flag.
 */
package com.elteto.app

internal data class PekpikSplashFrame(
    val logoScale: Float,
    val logoYFraction: Float,
    val logoAlpha: Float,
    val ringAlpha: Float,
    val ringScale: Float,
    val exitAlpha: Float,
    val finished: Boolean
)
