/*
 * Serializable snapshot of growth-campaign state.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding tolerates missing keys; networkAccess falls back to
 * NetworkAccess(), never null.
 */
@Serializable
data class GrowthStatus(
    val campaignVersion: String? = null,
    val conversion: GrowthConversion? = null,
    val referral: GrowthReferral? = null,
    val reactivation: GrowthReactivation? = null,
    val recommendedAction: String? = null,
    val trafficState: TrafficStateSnapshot? = null,
    val networkAccess: NetworkAccess = NetworkAccess()
)
