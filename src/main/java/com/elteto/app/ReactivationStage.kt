/*
 * Eight flow stages; ReactivationUiState starts at IDLE and maps each stage.
 */
package com.elteto.app

internal enum class ReactivationStage {
    IDLE,
    RESOLVING,
    AUTHENTICATION_REQUIRED,
    OFFER_READY,
    CLAIMING,
    CLAIMED,
    UNAVAILABLE,
    RECOVERABLE_ERROR
}
