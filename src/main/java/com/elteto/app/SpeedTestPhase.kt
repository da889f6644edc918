/*
 * Declares seven speed-test phases; ordinals follow declaration order, IDLE first, FAILED last.
 */
package com.elteto.app

enum class SpeedTestPhase {
    IDLE,
    PREPARING,
    PING,
    DOWNLOAD,
    UPLOAD,
    COMPLETE,
    FAILED
}
