/*
 * Pairs an optional session with an optional boost snapshot, both defaulting to null.
 */
package app.network.dto

@kotlinx.serialization.Serializable
data class BoostAdSessionStatusResponseDto(
    val session: BoostAdSessionDto? = null,
    val boost: BoostSnapshotDto? = null
)
