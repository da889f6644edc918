/*
 * Serializable record of promo status, promo expiry and premium access source.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class EntitlementSnapshot(
    val hasActivePromo: Boolean,
    val promoExpiresAt: String? = null,
    val premiumAccessSource: PremiumAccessSource? = null,
)
