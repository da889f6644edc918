/*
 * Holds one account's profile as a kotlinx-serializable value, gathering plan, traffic usage,
 * promo and premium-access state alongside optional nested snapshots.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * Every property except id, email and status has a default, so decoding accepts input that omits
 * them; under default Json settings, values equal to their defaults are also left out when
 * encoding.
 */
@Serializable
data class ProfileInfo(
    val id: String, val email: String, val status: String,
    val emailVerified: Boolean? = null,
    val planName: String = "Free", val trafficUsed: Long = 0, val trafficLimit: Long = 0,
    val isGuest: Boolean? = null,
    val trafficState: TrafficStateSnapshot? = null,
    val rewardedAd: RewardedAdInfo? = null,
    val hasActivePromo: Boolean = false,
    val promoExpiresAt: String? = null,
    val premiumAccessSource: PremiumAccessSource = PremiumAccessSource.NONE,
    val planExpiresAt: String? = null,
    val premiumAccessSourceRaw: String? = null,
    val premiumPaidProvider: String? = null,
    val extraFields: Map<String, String> = emptyMap(),
    val welcomeGift: WelcomeGift? = null
)
