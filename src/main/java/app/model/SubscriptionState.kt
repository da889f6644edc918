/*
 * Holds cached subscription and promo facts and derives from them whether premium access is
 * available. cachedAccessSource filters the stored access source, and resolveAccessSource falls
 * back to the promo fields through RouteHelper when that filter yields NONE. hasAccess reduces the
 * result to a boolean. Both derived values read the system clock on each access, so the same
 * instance can give different answers over time. equals, hashCode and toString cover only the nine
 * constructor properties.
 */
package app.model

class SubscriptionState(
    val backendUserId: String? = null,
    val revenueCatAppUserId: String? = null,
    val localProEntitled: Boolean = false,
    val backendPlanName: String? = null,
    val cachedHasActivePromo: Boolean = false,
    val cachedPromoExpiresAt: String? = null,
    val cachedPremiumAccessSource: PremiumAccessSource = PremiumAccessSource.NONE,
    val cachedPremiumExpiresAt: String? = null,
    val cachedIsLifetime: Boolean = false,
) {
    /**
     * Only a PROMO source can survive here, and only if it is lifetime or its cached expiry parses
     * to a time later than now; every other source, ACTIVE_PROMO included, yields NONE.
     */
    val cachedAccessSource: PremiumAccessSource
        get() = when (cachedPremiumAccessSource) {
            PremiumAccessSource.PROMO ->
                cachedPremiumAccessSource.takeIf {
                    // Lifetime access never expires; otherwise the cached expiry must lie in the future
                    cachedIsLifetime || run {
                        val now = System.currentTimeMillis()
                        // A missing expiry, or one the parser turns into null, counts as expired.
                        val expiresAtMs = cachedPremiumExpiresAt?.let(
                            RouteHelper::parseIsoToEpochMillis
                        )
                        expiresAtMs != null && expiresAtMs > now
                    }
                }
                ?: PremiumAccessSource.NONE
            PremiumAccessSource.STARTER_GRANT,
            PremiumAccessSource.BACKEND_COMMERCIAL,
            PremiumAccessSource.ACTIVE_PROMO -> PremiumAccessSource.NONE
            PremiumAccessSource.NONE ->
                PremiumAccessSource.NONE
        }

    /**
     * localProEntitled and backendPlanName take no part in this decision; only the cached promo
     * and premium fields do.
     */
    val hasAccess: Boolean
        get() = resolveAccessSource() != PremiumAccessSource.NONE

    /**
     * Example: cachedPremiumAccessSource PROMO with yesterday's expiry and cachedIsLifetime false
     * gives NONE from cachedAccessSource, so the answer comes from resolvePromoState, using
     * cachedHasActivePromo and cachedPromoExpiresAt instead.
     */
    fun resolveAccessSource(): PremiumAccessSource {
        if (cachedAccessSource != PremiumAccessSource.NONE) return cachedAccessSource

        return RouteHelper.resolvePromoState(
            hasActivePromo = cachedHasActivePromo,
            premiumExpiresAt = cachedPromoExpiresAt,
            activePromoSource = PremiumAccessSource.ACTIVE_PROMO,
        ).accessSource
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SubscriptionState) return false
        return backendUserId == other.backendUserId &&
            revenueCatAppUserId == other.revenueCatAppUserId &&
            localProEntitled == other.localProEntitled &&
            backendPlanName == other.backendPlanName &&
            cachedHasActivePromo == other.cachedHasActivePromo &&
            cachedPromoExpiresAt == other.cachedPromoExpiresAt &&
            cachedPremiumAccessSource == other.cachedPremiumAccessSource &&
            cachedPremiumExpiresAt == other.cachedPremiumExpiresAt &&
            cachedIsLifetime == other.cachedIsLifetime
    }

    /**
     * Combines the same nine fields as equals, in declaration order, with the 31 multiplier and 0
     * for null, so equal states hash alike.
     */
    override fun hashCode(): Int {
        var result = backendUserId?.hashCode() ?: 0
        result = 31 * result + (revenueCatAppUserId?.hashCode() ?: 0)
        result = 31 * result + localProEntitled.hashCode()
        result = 31 * result + (backendPlanName?.hashCode() ?: 0)
        result = 31 * result + cachedHasActivePromo.hashCode()
        result = 31 * result + (cachedPromoExpiresAt?.hashCode() ?: 0)
        result = 31 * result + cachedPremiumAccessSource.hashCode()
        result = 31 * result + (cachedPremiumExpiresAt?.hashCode() ?: 0)
        result = 31 * result + cachedIsLifetime.hashCode()
        return result
    }

    override fun toString(): String =
        "SubscriptionState(backendUserId=$backendUserId, revenueCatAppUserId=$revenueCatAppUserId, localProEntitled=$localProEntitled, backendPlanName=$backendPlanName, cachedHasActivePromo=$cachedHasActivePromo, cachedPromoExpiresAt=$cachedPromoExpiresAt, cachedPremiumAccessSource=$cachedPremiumAccessSource, cachedPremiumExpiresAt=$cachedPremiumExpiresAt, cachedIsLifetime=$cachedIsLifetime)"
}
