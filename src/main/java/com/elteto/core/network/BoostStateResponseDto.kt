/*
 * Serializable response whose boost snapshot falls back to null when absent.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable

@Serializable
data class BoostStateResponseDto(
    val boost: BoostSnapshotDto? = null
)
