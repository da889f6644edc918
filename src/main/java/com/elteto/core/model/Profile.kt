/*
 * Derives traffic figures for UserSummary and ProfileInfo, preferring nested trafficState values
 * over the top-level fields, and checks for an unexpired paid plan. Both types follow the same
 * rules.
 */
package com.elteto.core.model

import kotlin.ranges.coerceAtLeast

val UserSummary.effectiveTrafficUsed: Long
    get() = trafficState?.trafficUsed ?: trafficUsed

val UserSummary.effectiveTrafficLimit: Long
    get() = trafficState?.trafficLimit ?: trafficLimit

val UserSummary.isTrafficUnlimited: Boolean
    get() = trafficState?.isUnlimited == true

/**
 * An explicit trafficState.isExhausted wins; otherwise a limit of zero or less never counts, and
 * 500 used against a limit of 500 is exhausted.
 */
val UserSummary.isTrafficExhausted: Boolean
    get() = trafficState?.isExhausted
        ?: (!isTrafficUnlimited && effectiveTrafficLimit > 0L && effectiveTrafficUsed >= effectiveTrafficLimit)

val UserSummary.effectiveTrafficRemaining: Long?
    get() = when {
        isTrafficUnlimited -> null
        trafficState?.trafficRemaining != null -> trafficState?.trafficRemaining
        // Clamped so that overuse gives 0, e.g. limit 100 with 150 used; null means unlimited or
        // no known limit.
        effectiveTrafficLimit > 0L -> (effectiveTrafficLimit - effectiveTrafficUsed).coerceAtLeast(0L)
        else -> null
    }

val ProfileInfo.effectiveTrafficUsed: Long
    get() = trafficState?.trafficUsed ?: trafficUsed

val ProfileInfo.effectiveTrafficLimit: Long
    get() = trafficState?.trafficLimit ?: trafficLimit

val ProfileInfo.isTrafficUnlimited: Boolean
    get() = trafficState?.isUnlimited == true

val ProfileInfo.isTrafficExhausted: Boolean
    get() = trafficState?.isExhausted
        ?: (!isTrafficUnlimited && effectiveTrafficLimit > 0L && effectiveTrafficUsed >= effectiveTrafficLimit)

val ProfileInfo.effectiveTrafficRemaining: Long?
    get() = when {
        isTrafficUnlimited -> null
        trafficState?.trafficRemaining != null -> trafficState?.trafficRemaining
        effectiveTrafficLimit > 0L -> (effectiveTrafficLimit - effectiveTrafficUsed).coerceAtLeast(0L)
        else -> null
    }

/**
 * True only when the raw source is "paid", ignoring case and surrounding spaces, and planExpiresAt
 * yields a time after nowMillis; otherwise false.
 */
fun ProfileInfo.isAuthoritativePaid(nowMillis: Long): Boolean {
    if (premiumAccessSourceRaw?.trim()?.lowercase() != "paid") return false
    val expiresMs = planExpiresAt?.trim()?.let { it.toIsoEpochMillisOrNull() } ?: return false
    return expiresMs > nowMillis
}
