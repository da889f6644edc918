/*
 * Nine boost ad phases, from IDLE through playing and confirming to outcomes.
 */
package com.elteto.app

internal enum class BoostAdPhase {
    IDLE,
    PREPARING,
    PLAYING,
    CONFIRMING,
    CONFIRMING_BACKGROUND,
    GRANTED_AVAILABLE,
    GRANTED_QUEUED,
    NOT_COMPLETED,
    UNAVAILABLE
}
