package com.elteto.app

/**
 * Bounded error taxonomy for the paywall screen's typed error state.
 */
internal enum class PaywallErrorKind {
    /**
     * Adding a kind breaks exhaustive when expressions until they handle it.
     */
    CONFIGURATION_MISSING,

    IDENTITY_UNAVAILABLE,

    LOAD_FAILED,

    ACTION_FAILED,
}
