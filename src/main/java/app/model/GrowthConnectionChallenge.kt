/*
 * Serializable challenge whose fields all default to null, so any may be absent from input.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class GrowthConnectionChallenge(
    val token: String? = null,
    val connectionId: String? = null,
    val nodeId: String? = null,
    val expiresAt: String? = null,
    val minimumDurationSeconds: Int? = null,
    val minimumHttpsSuccessCount: Int? = null
)
