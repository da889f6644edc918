/*
 * Serializable response body whose activation and boost fields both default to null when absent.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class BoostActivateResponseDto(
    val activation: BoostActivationDto? = null,
    val boost: BoostSnapshotDto? = null,
)
