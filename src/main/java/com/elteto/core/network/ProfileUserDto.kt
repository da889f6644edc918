/*
 * Holds a user profile decoded from JSON, including nested plan, rewarded-ad and welcome-gift
 * objects.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Only id, email and status are required, so decoding throws if any of them is missing; other
 * absent keys fall back to null or zero. Keys are read in snake_case, and several also accept a
 * camelCase alias through JsonNames. The traffic, paid-provider and welcome-gift keys accept only
 * snake_case.
 */
@Serializable
data class ProfileUserDto(
    val id: String,
    val email: String,
    val status: String,
    val plan: PlanDto? = null,
    @SerialName("email_verified") @JsonNames("emailVerified") val emailVerified: Boolean? = null,
    @SerialName("traffic_used") val trafficUsed: Long = 0,
    @SerialName("traffic_limit") val trafficLimit: Long = 0,
    @SerialName("is_guest") val isGuest: Boolean? = null,
    @SerialName("rewarded_ad") @JsonNames("rewardedAd") val rewardedAd: RewardedAdInfoDto? = null,
    @SerialName("has_active_promo") @JsonNames("hasActivePromo") val hasActivePromo: Boolean? = null,
    @SerialName("promo_expires_at") @JsonNames("promoExpiresAt") val promoExpiresAt: String? = null,
    @SerialName("premium_access_source") @JsonNames("premiumAccessSource") val premiumAccessSource: String? = null,
    @SerialName("premium_paid_provider") val premiumPaidProvider: String? = null,
    @SerialName("plan_expires_at") @JsonNames("planExpiresAt") val planExpiresAt: String? = null,
    @SerialName("welcome_gift") val welcomeGift: WelcomeGiftDto? = null,
)
