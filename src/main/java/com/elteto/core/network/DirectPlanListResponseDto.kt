package com.elteto.core.network

import kotlinx.serialization.Serializable

@Serializable
data class DirectPlanListResponseDto(
    val plans: List<DirectPlanDto> = emptyList()
)
