/*
 * Serializable result holder whose three nullable parts default to null and whose networkAccess
 * defaults to a new NetworkAccess().
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class GrowthMutationResult(
    val status: GrowthStatus? = null,
    val grant: GrowthGrant? = null,
    val trafficState: TrafficStateSnapshot? = null,
    val networkAccess: NetworkAccess = NetworkAccess(),
)
