/*
 * Immutable value holding a cached promo state and its premium access source.
 */
package com.elteto.core.data

import com.elteto.core.model.PremiumAccessSource

internal data class CachedPromoSnapshot(
    val hasActivePromo: Boolean,
    val promoExpiresAt: String?,
    val premiumAccessSource: PremiumAccessSource,
)
