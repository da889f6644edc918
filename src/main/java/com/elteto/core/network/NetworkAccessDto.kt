/*
 * Wire model for a network-access answer, where every field is nullable and defaults to null when
 * the key is absent.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps the snake_case JSON keys onto camelCase properties.
 */
@Serializable
data class NetworkAccessDto(
    val allowed: Boolean? = null,
    val mode: String? = null,
    val reason: String? = null,
    @SerialName("independent_nodes_allowed")
    val independentNodesAllowed: Boolean? = null,
    @SerialName("shared_nodes_allowed")
    val sharedNodesAllowed: Boolean? = null,
    @SerialName("upgrade_prompt_required")
    val upgradePromptRequired: Boolean? = null
)
