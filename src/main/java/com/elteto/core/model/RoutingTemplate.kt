/*
 * Serializable routing template carrying rules, a default outbound and optional display fields;
 * the resolver methods prefer display values and treat blank strings as absent.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RoutingTemplate(
    val id: String,
    val name: String,
    val description: String? = null,
    val icon: String? = null,
    val rules: List<RoutingTemplateRule> = emptyList(),
    val defaultOutbound: RoutingTemplateOutbound = RoutingTemplateOutbound.PROXY,
    val displayName: String? = null,
    val displayDescription: String? = null,
    val effectSummary: String? = null,
    val iconEmoji: String? = null,
    val recommended: Boolean = false,
    val displayHidden: Boolean = false,
    val builtin: Boolean = false
) {
    /**
     * A blank displayName such as "  " falls back to name, so the result is never null.
     */
    fun getResolvedName(): String = displayName?.takeIf { it.isNotBlank() } ?: name

    /**
     * Returns null when both descriptions are null or blank.
     */
    fun getResolvedDescription(): String? =
        displayDescription?.takeIf { it.isNotBlank() } ?: description?.takeIf { it.isNotBlank() }

    fun getResolvedEffectSummary(): String? = effectSummary?.takeIf { it.isNotBlank() }

    /**
     * The emoji is trimmed first and kept only if isDisplayableEmoji accepts the trimmed value.
     */
    fun getResolvedIconEmoji(): String? = iconEmoji?.trim()?.takeIf { isDisplayableEmoji(it) }
}
