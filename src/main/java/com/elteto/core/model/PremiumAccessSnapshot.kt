/*
 * Bundles one reading of premium access: whether it is held, where it comes from, and traffic and
 * server-lock flags.
 */
package com.elteto.core.model

data class PremiumAccessSnapshot(
    val hasPremiumAccess: Boolean,
    val premiumAccessSource: PremiumAccessSource,
    val isTrafficUnlimited: Boolean,
    val isTrafficExhausted: Boolean,
    val shouldTreatTrafficAsExhausted: Boolean,
    val shouldLockPremiumServers: Boolean
)
