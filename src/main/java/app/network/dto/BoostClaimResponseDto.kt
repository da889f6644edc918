/*
 * Serializable response holding an optional grant and an optional boost snapshot.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BoostClaimResponseDto(
    val grant: BoostGrantDto? = null,
    val boost: BoostSnapshotDto? = null,
)
