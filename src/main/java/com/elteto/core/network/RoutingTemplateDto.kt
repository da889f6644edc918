/*
 * Holds a routing template as kotlinx.serialization reads it from JSON: a named set of rules with
 * an optional default outbound and optional display fields.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and name must be present; any other missing key falls back to its default (null, or an
 * empty rules list), and SerialName maps the snake_case JSON keys to these properties.
 */
@Serializable
data class RoutingTemplateDto(
    val id: String,
    val name: String,
    val description: String? = null,
    val icon: String? = null,
    val rules: List<RoutingTemplateRuleDto> = emptyList(),
    @SerialName("default_outbound") val defaultOutbound: String? = null,
    @SerialName("display_name") val displayName: String? = null,
    @SerialName("display_description") val displayDescription: String? = null,
    @SerialName("effect_summary") val effectSummary: String? = null,
    @SerialName("icon_emoji") val iconEmoji: String? = null,
    val recommended: Boolean? = null,
    @SerialName("display_hidden") val displayHidden: Boolean? = null,
    @SerialName("display_locale") val displayLocale: String? = null
)
