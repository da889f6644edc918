/*
 * Decodes a profile response with kotlinx.serialization, where every field is nullable and
 * defaults to null, so absent keys decode as null. JsonNames fields accept either the camelCase
 * name or the listed snake_case key, while SerialName fields match only their snake_case key.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.json.JsonObject

// ── Профиль ───────────────────────────────────────────────────────────────────

@Serializable
data class ProfileResponseDto(
    val user: ProfileUserDto? = null,
    val id: String? = null,
    val email: String? = null,
    val status: String? = null,
    val plan: PlanDto? = null,
    @JsonNames("has_active_promo") val hasActivePromo: Boolean? = null,
    @JsonNames("promo_expires_at") val promoExpiresAt: String? = null,
    @JsonNames("premium_access_source") val premiumAccessSource: String? = null,
    @kotlinx.serialization.SerialName("premium_paid_provider") val premiumPaidProvider: String? = null,
    @JsonNames("plan_expires_at") val planExpiresAt: String? = null,
    @kotlinx.serialization.SerialName("traffic_state") val trafficState: TrafficStateDto? = null,
    @kotlinx.serialization.SerialName("network_access") val networkAccess: NetworkAccessDto? = null,
    @kotlinx.serialization.SerialName("welcome_gift") val welcomeGift: WelcomeGiftDto? = null,
) : RawJsonCarrier {
    /**
     * Transient keeps rawJson out of encoding and decoding, so it stays null after decode until
     * code assigns it through RawJsonCarrier.
     */
    @Transient
    override var rawJson: JsonObject? = null
}
