package app.model

/**
 * Has no serializer; promoExpiresAt is kept as a raw string and is not parsed.
 */
data class PromoAccessSnapshot(
    val hasActivePromo: Boolean,
    val promoExpiresAt: String?,
    val premiumAccessSource: PremiumAccessSource
)
