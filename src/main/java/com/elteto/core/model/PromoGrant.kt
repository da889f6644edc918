/*
 * Serializable promo grant whose campaign window and plan can be turned into an entitlement
 * snapshot when the grant is already in effect.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PromoGrant(
    val planName: String,
    val durationDays: Int,
    val campaignKey: String,
    val effectiveStartsAt: String,
    val effectiveEndsAt: String,
    val isActiveNow: Boolean,
) {
    /**
     * Null unless isActiveNow is true; otherwise each read builds a new snapshot with true,
     * effectiveEndsAt as the end, and ACTIVE_PROMO as the source.
     */
    val immediateEntitlement: EntitlementSnapshot?
        get() = if (isActiveNow) {
            EntitlementSnapshot(
                true,
                effectiveEndsAt,
                PremiumAccessSource.ACTIVE_PROMO,
            )
        } else {
            null
        }
}
