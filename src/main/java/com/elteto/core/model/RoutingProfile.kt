/*
 * Serializable routing settings; the defaults (GLOBAL mode, no template, no rules) fill in any
 * field missing from decoded input.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RoutingProfile(
    val mode: RoutingMode = RoutingMode.GLOBAL,
    val selectedTemplateId: String? = null,
    val userRules: List<RoutingRule> = emptyList()
)
