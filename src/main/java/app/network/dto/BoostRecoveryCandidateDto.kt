/*
 * Nullable, defaulted fields let a partial or even empty JSON object decode.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BoostRecoveryCandidateDto(
    val nodeId: String? = null,
    val protocol: String? = null,
    val host: String? = null,
    val port: Int? = null,
    val config: BoostConfigDto? = null,
)
