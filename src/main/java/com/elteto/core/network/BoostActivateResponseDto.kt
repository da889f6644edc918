/*
 * Response body in which activation and boost each default to null when the JSON omits them.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable

@Serializable
data class BoostActivateResponseDto(
    val activation: BoostActivationDto? = null,
    val boost: BoostSnapshotDto? = null,
)
