/*
 * Serializable record that ties a node and server to a display name and an optional probe.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class AutoSelectCandidate(
    val nodeId: String,
    val serverId: String,
    val countryCode: String?,
    val displayName: String,
    val probe: AutoSelectProbe? = null,
)
