/*
 * Serializable routing rule with no default values, so decoded input must supply the id, type,
 * value and action.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RoutingRule(
    val id: String,
    val type: RuleType,
    val value: String,
    val action: RuleAction
)
