package com.elteto.app

/**
 * Four result categories: ready, claimed, retryable and unavailable.
 */
internal enum class ReactivationResultCategory {
    READY,
    CLAIMED,
    RETRYABLE,
    UNAVAILABLE
}
