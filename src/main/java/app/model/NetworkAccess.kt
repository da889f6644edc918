package app.model

import kotlinx.serialization.Serializable

/**
 * Network access policy sent by the backend.
 */
@Serializable
data class NetworkAccess(
    val allowed: Boolean = false,
    val mode: String? = null,
    val reason: String? = null,
    val independentNodesAllowed: Boolean = false,
    val sharedNodesAllowed: Boolean = false,
    val upgradePromptRequired: Boolean = false,
)
