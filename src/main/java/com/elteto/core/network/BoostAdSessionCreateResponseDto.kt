/*
 * Decoded response whose ad_session and boost fields each default to null when missing from the
 * JSON.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BoostAdSessionCreateResponseDto(
    @SerialName("ad_session") val adSession: BoostAdSessionEnvelopeDto? = null,
    val boost: BoostSnapshotDto? = null,
)
