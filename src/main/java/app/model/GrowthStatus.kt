package app.model

import kotlinx.serialization.Serializable

/**
 * Growth and conversion status: campaign version, conversion, referral,
 * reactivation, recommended next action, traffic state and network access.
 */
@Serializable
data class GrowthStatus(
    val campaignVersion: String? = null,
    val conversion: GrowthConversion? = null,
    val referral: GrowthReferral? = null,
    val reactivation: GrowthReactivation? = null,
    val recommendedAction: String? = null,
    val trafficState: TrafficStateSnapshot? = null,
    val networkAccess: NetworkAccess = NetworkAccess(),
)
