/*
 * Groups flags and optional traffic and promo values in one immutable value, where every flag
 * defaults to false and every nullable field to null.
 */
package com.elteto.app

/**
 * Null here means no value, which is distinct from a zero ratio or version.
 */
internal data class DirectConversionCandidates(
    val forceUpdateOrMaintenance: Boolean = false,
    val paymentFlowActive: Boolean = false,
    val reactivationFlowActive: Boolean = false,
    val hasPremiumAccess: Boolean = false,
    val onboardingSoftPending: Boolean = false,
    val firstConnectionPending: Boolean = false,
    val promoExpiredMarker: String? = null,
    val trafficUsageRatio: Double? = null,
    val trafficIsExhausted: Boolean = false,
    val trafficStateVersion: Long? = null,
    val upgradePromptRequired: Boolean = false,
    val freeQuotaHidden: Boolean = false,
)
