/*
 * Serializable network-access flags; a default-constructed instance denies access and allows
 * neither independent nor shared nodes.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class NetworkAccess(
    val allowed: Boolean = false,
    val mode: String? = null,
    val reason: String? = null,
    val independentNodesAllowed: Boolean = false,
    val sharedNodesAllowed: Boolean = false,
    val upgradePromptRequired: Boolean = false
)
