/*
 * User profile decoded from JSON. Decoding fails if id, email or status is absent because they
 * have no defaults. The traffic counters fall back to 0 when missing, and every other field falls
 * back to null.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProfileUserDto(
    val id: String,
    val email: String,
    val status: String,
    val plan: PlanDto? = null,
    @SerialName("email_verified")
    val emailVerified: Boolean? = null,
    @SerialName("traffic_used")
    val trafficUsed: Long = 0L,
    @SerialName("traffic_limit")
    val trafficLimit: Long = 0L,
    @SerialName("is_guest")
    val isGuest: Boolean? = null,
    @SerialName("rewarded_ad")
    val rewardedAd: RewardedAdInfoDto? = null,
    @SerialName("has_active_promo")
    val hasActivePromo: Boolean? = null,
    @SerialName("promo_expires_at")
    val promoExpiresAt: String? = null,
    @SerialName("premium_access_source")
    val premiumAccessSource: String? = null,
    @SerialName("premium_paid_provider")
    val premiumPaidProvider: String? = null,
    @SerialName("plan_expires_at")
    val planExpiresAt: String? = null,
    @SerialName("welcome_gift")
    val welcomeGift: WelcomeGiftDto? = null,
) {
    /**
     * Builds a profile from the four core fields. isGuest is set explicitly to false instead of
     * being left null, and all other fields take their declared defaults, so both traffic counters
     * start at 0.
     */
    constructor(
        id: String,
        email: String,
        status: String,
        plan: PlanDto?,
    ) : this(id, email, status, plan, isGuest = false)
}
