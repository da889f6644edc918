package com.elteto.app

/**
 * Distinguishes how the paywall was reached: opened automatically or by the user.
 */
internal enum class PaywallEntryMode {
    /**
     * PaywallPresentation falls back to MANUAL when no entry mode is given.
     */
    AUTOMATIC,
    MANUAL,
}
