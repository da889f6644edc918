/*
 * Serializable request body naming a grant id, node id and connection generation.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class BoostActivateRequestDto(
    val grantId: String,
    val nodeId: String,
    val connectionGeneration: Long
)
