package app.model

import kotlinx.serialization.Serializable

/**
 * Only hasActivePromo is required, and absent optional keys decode as null.
 */
@Serializable
data class EntitlementSnapshot(
    val hasActivePromo: Boolean,
    val promoExpiresAt: String? = null,
    val premiumAccessSource: PremiumAccessSource? = null,
)
