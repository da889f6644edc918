/*
 * Immutable record of whether a promo is active, its expiry text and the premium access source.
 */
package app.billing

import app.model.PremiumAccessSource

data class CachedPromoSnapshot(
    val hasActivePromo: Boolean,
    val promoExpiresAt: String?,
    val premiumAccessSource: PremiumAccessSource
)
