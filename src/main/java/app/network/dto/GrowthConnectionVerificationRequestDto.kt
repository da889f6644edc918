/*
 * Request fields for connection verification, all nullable and defaulting to null, so any subset
 * may be set.
 */
package app.network.dto

@kotlinx.serialization.Serializable
data class GrowthConnectionVerificationRequestDto(
    val token: String? = null,
    val connectionId: String? = null,
    val nodeId: String? = null,
    val deviceId: String? = null,
    val httpsSuccessCount: Int? = null,
    val verified: Boolean? = null
)
