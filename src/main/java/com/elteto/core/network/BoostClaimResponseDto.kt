/*
 * Decoded boost claim reply; grant and boost stay null when omitted.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable

@Serializable
data class BoostClaimResponseDto(
    val grant: BoostGrantDto? = null,
    val boost: BoostSnapshotDto? = null
)
