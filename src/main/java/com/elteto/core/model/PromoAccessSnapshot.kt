/*
 * Promo state: an active flag, optional expiry text, and a source that defaults to NONE.
 */
package com.elteto.core.model

data class PromoAccessSnapshot(
    val hasActivePromo: Boolean,
    val promoExpiresAt: String? = null,
    val premiumAccessSource: PremiumAccessSource = PremiumAccessSource.NONE
)
