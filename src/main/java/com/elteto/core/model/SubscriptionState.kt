/*
 * Holds cached subscription fields and works out, on each property read, which premium access
 * source applies. A durable backend plan is checked first, then the cached promo snapshot. Expiry
 * checks use the current clock, so results can change between reads even when no field changes.
 */
package com.elteto.core.model

data class SubscriptionState(
    val backendUserId: String? = null,
    val revenueCatAppUserId: String? = null,
    val localProEntitled: Boolean = false,
    val backendPlanName: String? = null,
    val cachedHasActivePromo: Boolean = false,
    val cachedPromoExpiresAt: String? = null,
    val cachedPremiumAccessSource: PremiumAccessSource = PremiumAccessSource.NONE,
    val cachedPremiumExpiresAt: String? = null,
) {
    /**
     * Rebuilt on each read. The promo counts only if the cached flag is set and its expiry lies in
     * the future.
     */
    val cachedPromoSnapshot: PromoAccessSnapshot get() {
        return resolvePromoAccessSnapshot(
            hasActivePromo = cachedHasActivePromo,
            promoExpiresAt = cachedPromoExpiresAt,
            premiumAccessSource = PremiumAccessSource.ACTIVE_PROMO,
        )
    }

    val backendPremiumAccessSource: PremiumAccessSource get() {
        return PremiumAccessSource.NONE
    }

    val cachedPromoAccessSource: PremiumAccessSource get() {
        return cachedPromoSnapshot.premiumAccessSource
    }

    val cachedDurableAccessSource: PremiumAccessSource get() {
        // Only a backend plan with a future cached expiry survives here. Every other cached
        // source, including a local purchase, yields NONE.
        return when (cachedPremiumAccessSource) {
            PremiumAccessSource.LOCAL_PURCHASE -> PremiumAccessSource.NONE
            PremiumAccessSource.BACKEND_PLAN -> {
                if (isFutureAccessExpiry(cachedPremiumExpiresAt)) {
                    cachedPremiumAccessSource
                } else {
                    PremiumAccessSource.NONE
                }
            }
            PremiumAccessSource.TRAFFIC_STATE_UNLIMITED,
            PremiumAccessSource.NONE,
            PremiumAccessSource.ACTIVE_PROMO,
            -> PremiumAccessSource.NONE
        }
    }

    val premiumAccessSource: PremiumAccessSource get() {
        // A backend plan outranks a promo. With an expired plan and a future promo the result is
        // ACTIVE_PROMO; with both still valid it is BACKEND_PLAN.
        return when {
            cachedDurableAccessSource != PremiumAccessSource.NONE -> cachedDurableAccessSource
            cachedPromoAccessSource != PremiumAccessSource.NONE -> cachedPromoAccessSource
            else -> PremiumAccessSource.NONE
        }
    }

    val hasPremiumAccess: Boolean
        get() = premiumAccessSource != PremiumAccessSource.NONE

    val hasActivePromo: Boolean get() {
        return cachedPromoSnapshot.hasActivePromo
    }
}
