package com.elteto.app

internal const val LEGACY_REWARDED_AD_FUNNEL_ID = "rewarded_traffic_v1"

internal const val SAME_TUNNEL_SWITCH_AFTER_MILLIS: Long = 60_000L

internal const val SAME_TUNNEL_RECOVERY_CAP_MILLIS: Long = 1_800_000L

/**
 * True only on an active-to-inactive edge; staying inactive yields false.
 */
internal fun shouldRecomputeDirectConversionAfterReactivationTransition(
    wasActive: Boolean,
    isActive: Boolean,
): Boolean = wasActive && !isActive
