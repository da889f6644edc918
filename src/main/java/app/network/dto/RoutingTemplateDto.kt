/*
 * Serializable routing template whose id and name are required, while rules default to an empty
 * list and every other field to null, so sparse payloads decode.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class RoutingTemplateDto(
    val id: String,
    val name: String,
    val description: String? = null,
    val icon: String? = null,
    val rules: List<RoutingTemplateRuleDto> = emptyList(),
    val defaultOutbound: String? = null,
    val displayName: String? = null,
    val displayDescription: String? = null,
    val effectSummary: String? = null,
    val iconEmoji: String? = null,
    val recommended: Boolean? = null,
    val displayHidden: Boolean? = null,
    val displayLocale: String? = null,
)
