/*
 * Decodes the response to creating a boost ad session, where either part may be missing and then
 * stays null.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BoostAdSessionCreateResponseDto(
    @SerialName("ad_session") val adSession: BoostAdSessionEnvelopeDto? = null,
    val boost: BoostSnapshotDto? = null,
)
