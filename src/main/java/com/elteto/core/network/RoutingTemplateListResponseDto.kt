/*
 * Decodes a list of routing templates, defaulting to empty when the field is absent.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable

@Serializable
data class RoutingTemplateListResponseDto(
    val templates: List<RoutingTemplateDto> = emptyList(),
)
