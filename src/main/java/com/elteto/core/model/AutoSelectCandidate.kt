/*
 * Serializable candidate node for selection, with an optional probe that defaults to null.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AutoSelectCandidate(
    val nodeId: String,
    val serverId: String,
    val countryCode: String,
    val displayName: String,
    val probe: AutoSelectProbe? = null
)
