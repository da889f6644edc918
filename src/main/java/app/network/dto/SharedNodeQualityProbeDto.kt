/*
 * Serializable probe data of six optional strings, null when absent, with expires_at,
 * connection_id, node_id and config_fingerprint mapped to camelCase properties through SerialName.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SharedNodeQualityProbeDto(
    val token: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
    @SerialName("connection_id") val connectionId: String? = null,
    @SerialName("node_id") val nodeId: String? = null,
    @SerialName("config_fingerprint") val configFingerprint: String? = null,
    val endpoint: String? = null
) {
    companion object
}
