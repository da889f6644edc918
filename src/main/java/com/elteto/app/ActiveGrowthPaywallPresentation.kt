package com.elteto.app

/**
 * Data class equality compares context, version and idempotencyKey together.
 */
internal data class ActiveGrowthPaywallPresentation(
    val context: PaywallContext,
    val trafficStateVersion: Long?,
    val idempotencyKey: String,
)
