/*
 * Plan list reply; a missing plans key decodes as an empty list.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable

@Serializable
data class PlanListResponseDto(
    val plans: List<PlanDto> = emptyList()
)
