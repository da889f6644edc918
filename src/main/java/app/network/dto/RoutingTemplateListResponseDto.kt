/*
 * Wraps a list of routing templates; a missing templates key decodes as an empty list.
 */
package app.network.dto

@kotlinx.serialization.Serializable
data class RoutingTemplateListResponseDto(
    val templates: List<RoutingTemplateDto> = emptyList()
)
