/*
 * Serializable growth mutation outcome; every field has a default, so absent keys decode to null
 * or NetworkAccess().
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class GrowthMutationResult(
    val status: GrowthStatus? = null,
    val grant: GrowthGrant? = null,
    val trafficState: TrafficStateSnapshot? = null,
    val networkAccess: NetworkAccess = NetworkAccess(),
) {
    companion object
}
