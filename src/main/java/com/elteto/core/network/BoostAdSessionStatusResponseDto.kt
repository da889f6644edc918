/*
 * Decodes a status reply holding an optional session and boost snapshot, each null when absent.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable

@Serializable
data class BoostAdSessionStatusResponseDto(
    val session: BoostAdSessionDto? = null,
    val boost: BoostSnapshotDto? = null,
)
