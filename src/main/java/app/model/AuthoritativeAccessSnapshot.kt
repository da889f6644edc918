/*
 * Serializable holder pairing an optional traffic-state snapshot with network access, both
 * defaulted.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthoritativeAccessSnapshot(
    val trafficState: TrafficStateSnapshot? = null,
    val networkAccess: NetworkAccess = NetworkAccess()
)
