/*
 * Growth status reply with all fields defaulting to null; no SerialName is used, so element names
 * match the property names as written.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class GrowthStatusResponseDto(
    val campaignVersion: k7.n_2? = null,
    val conversion: GrowthConversionDto? = null,
    val referral: GrowthReferralDto? = null,
    val reactivation: GrowthReactivationDto? = null,
    val recommendedAction: String? = null,
    val trafficState: TrafficState? = null,
    val networkAccess: NetworkAccessDto? = null,
)
