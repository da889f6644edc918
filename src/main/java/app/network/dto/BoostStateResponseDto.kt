/*
 * Wraps an optional boost snapshot; a missing boost key decodes as null.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BoostStateResponseDto(
    val boost: BoostSnapshotDto? = null,
)
