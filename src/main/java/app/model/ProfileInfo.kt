package app.model

import kotlinx.serialization.Serializable

/**
 * Account profile: identity, plan, traffic quota and premium access details.
 * Additional fields are kept in [extraFields].
 */
@Serializable
data class ProfileInfo(
    val id: String,
    val email: String,
    val status: String,
    val emailVerified: Boolean? = null,
    val planName: String = "Free",
    val trafficUsed: Long = 0,
    val trafficLimit: Long = 0,
    val isGuest: Boolean? = null,
    val trafficState: TrafficState? = null,
    val rewardedAd: RewardedAdInfo? = null,
    val hasActivePromo: Boolean = false,
    val promoExpiresAt: String? = null,
    val premiumAccessSource: PremiumAccessSource = PremiumAccessSource.NONE,
    val planExpiresAt: String? = null,
    val premiumAccessSourceRaw: String? = null,
    val premiumPaidProvider: String? = null,
    val extraFields: Map<String, String> = emptyMap(),
    val welcomeGift: WelcomeGift? = null,
    val isLifetime: Boolean = false
)
