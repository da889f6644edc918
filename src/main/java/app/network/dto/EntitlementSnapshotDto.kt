/*
 * Holds promo status, its expiry and premium access source. An absent hasActivePromo means false.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class EntitlementSnapshotDto(
    val hasActivePromo: Boolean = false,
    val promoExpiresAt: String? = null,
    val premiumAccessSource: String? = null,
)
