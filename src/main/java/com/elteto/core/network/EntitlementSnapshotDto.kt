/*
 * Serializable entitlement snapshot mapped from snake_case JSON keys; every field has a default,
 * so absent keys decode to false or null instead of failing.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EntitlementSnapshotDto(
    @SerialName("has_active_promo")
    val hasActivePromo: Boolean = false,
    @SerialName("promo_expires_at")
    val promoExpiresAt: String? = null,
    @SerialName("premium_access_source")
    val premiumAccessSource: String? = null,
)
