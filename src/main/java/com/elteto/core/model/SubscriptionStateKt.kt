/*
 * Top-level helpers that turn subscription and traffic state into access snapshots, map backend
 * strings onto PremiumAccessSource, and compare two states for promo expiry. Expiry checks parse
 * ISO timestamps against a millisecond clock, which callers can fix by passing nowMillis.
 */
@file:JvmName("SubscriptionStateKt")

package com.elteto.core.model

fun resolvePremiumAccessSnapshot(
    subscriptionState: SubscriptionState,
    trafficState: TrafficSyncState,
): PremiumAccessSnapshot {
    val premiumSource = subscriptionState.premiumAccessSource
    val hasPremiumAccess = premiumSource != PremiumAccessSource.NONE
    val effectiveUnlimitedTraffic = trafficState.cachedTrafficIsUnlimited
    val localTrafficExhausted = trafficState.isTrafficExhausted
    // Exhausted traffic only matters for users without premium access, so premium users are never
    // flagged for disconnect here.
    val disconnectEligible = localTrafficExhausted && !hasPremiumAccess
    // Premium servers stay locked whenever no premium source applies.
    val canStartFreeSession = !hasPremiumAccess

    return PremiumAccessSnapshot(
        hasPremiumAccess = hasPremiumAccess,
        premiumAccessSource = premiumSource,
        isTrafficUnlimited = effectiveUnlimitedTraffic,
        isTrafficExhausted = localTrafficExhausted,
        shouldTreatTrafficAsExhausted = disconnectEligible,
        shouldLockPremiumServers = canStartFreeSession,
    )
}

fun derivePremiumAccessSourceFromRawValue(rawValue: String?): PremiumAccessSource {
    // Matching ignores surrounding whitespace and case, so " Promo " maps to ACTIVE_PROMO.
    // Anything other than the promo and paid spellings, including null, yields NONE.
    return when (rawValue?.trim()?.lowercase()) {
        "promotion",
        "promo",
        "active_promo",
        -> PremiumAccessSource.ACTIVE_PROMO

        "paid",
        "backend_plan",
        -> PremiumAccessSource.BACKEND_PLAN

        "local_purchase",
        "purchase",
        -> PremiumAccessSource.NONE

        "unlimited",
        "traffic_state_unlimited",
        -> PremiumAccessSource.NONE

        else -> PremiumAccessSource.NONE
    }
}

fun derivePremiumAccessSourceFromPlanName(planName: String?): PremiumAccessSource {
    // A null, empty or whitespace-only name becomes empty and returns NONE.
    val normalized = planName?.trim()?.lowercase().orEmpty()
    if (normalized.isBlank()) {
        return PremiumAccessSource.NONE
    }

    if (
        normalized in setOf(
            "free",
            "basic",
            "基础套餐",
            "免费套餐",
        )
    ) {
        return PremiumAccessSource.NONE
    }

    // This is a substring match, so "Summer Gift Pack" becomes ACTIVE_PROMO. Any other name not in
    // the free set, such as "Pro", counts as a backend plan.
    return if (
        normalized.contains("promo") ||
        normalized.contains("promotion") ||
        normalized.contains("referral") ||
        normalized.contains("gift") ||
        normalized.contains("trial")
    ) {
        PremiumAccessSource.ACTIVE_PROMO
    } else {
        PremiumAccessSource.BACKEND_PLAN
    }
}

fun resolvePromoAccessSnapshot(
    hasActivePromo: Boolean,
    promoExpiresAt: String?,
    premiumAccessSource: PremiumAccessSource?,
    nowMillis: Long = System.currentTimeMillis(),
): PromoAccessSnapshot {
    // An expiry that is missing, unparseable or not strictly after nowMillis is dropped. That
    // makes the promo inactive even when hasActivePromo is true.
    val normalizedPromoExpiresAt = promoExpiresAt?.takeIf {
        isFuturePromoExpiry(it, nowMillis)
    }
    val isActivePromo = hasActivePromo && normalizedPromoExpiresAt != null

    return PromoAccessSnapshot(
        hasActivePromo = isActivePromo,
        promoExpiresAt = if (isActivePromo) {
            normalizedPromoExpiresAt
        } else {
            null
        },
        premiumAccessSource = if (isActivePromo) {
            // A null or NONE source falls back to ACTIVE_PROMO, so an active snapshot never
            // reports NONE.
            premiumAccessSource?.takeIf { it != PremiumAccessSource.NONE } ?: PremiumAccessSource.ACTIVE_PROMO
        } else {
            PremiumAccessSource.NONE
        },
    )
}

fun didPromoAccessExpire(
    previousState: SubscriptionState,
    currentState: SubscriptionState,
): Boolean {
    // True only for a drop from promo to no access. A switch from promo to a backend plan does not
    // count.
    return previousState.premiumAccessSource == PremiumAccessSource.ACTIVE_PROMO &&
        currentState.premiumAccessSource == PremiumAccessSource.NONE
}

private fun isFuturePromoExpiry(
    promoExpiresAt: String?,
    nowMillis: Long = System.currentTimeMillis(),
): Boolean {
    // A null input or a null parse result counts as not in the future.
    val expiresAtMillis = promoExpiresAt?.let(String::toIsoEpochMillisOrNull) ?: return false
    return expiresAtMillis > nowMillis
}

internal fun isFutureAccessExpiry(
    expiresAt: String?,
    nowMillis: Long = System.currentTimeMillis(),
): Boolean {
    val expiresAtMillis = expiresAt?.let(String::toIsoEpochMillisOrNull) ?: return false
    return expiresAtMillis > nowMillis
}
