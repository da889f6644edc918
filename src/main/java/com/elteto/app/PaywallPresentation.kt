package com.elteto.app

/**
 * Everything that is true the instant the paywall route opens, captured once and immutable.
 */
internal data class PaywallPresentation(
    val context: PaywallContext,
    val entryMode: PaywallEntryMode = PaywallEntryMode.MANUAL,
    /**
     * Identity for this one open of the paywall, taken from [System.nanoTime] by default.
     */
    val routeInstanceId: Long = System.nanoTime(),
)
