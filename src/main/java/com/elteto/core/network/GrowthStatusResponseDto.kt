/*
 * Models a growth-status reply decoded with kotlinx.serialization; every field is nullable and
 * defaults to null, so absent keys decode to null, and the campaign version stays a raw
 * JsonElement of any JSON shape.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class GrowthStatusResponseDto(
    @SerialName("campaign_version") val campaignVersion: JsonElement? = null,
    val conversion: GrowthConversionDto? = null,
    val referral: GrowthReferralDto? = null,
    val reactivation: GrowthReactivationDto? = null,
    @SerialName("recommended_action") val recommendedAction: String? = null,
    @SerialName("traffic_state") val trafficState: TrafficStateDto? = null,
    @SerialName("network_access") val networkAccess: NetworkAccessDto? = null,
)
