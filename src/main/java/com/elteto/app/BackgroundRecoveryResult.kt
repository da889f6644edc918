/*
 * Three background recovery outcomes: automatic start, legacy start, or stop.
 */
package com.elteto.app

internal enum class BackgroundRecoveryResult {
    AUTOMATIC_STARTED, LEGACY_STARTED, STOP
}
