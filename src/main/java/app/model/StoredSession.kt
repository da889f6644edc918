/*
 * Serializable session in which type and jwt are required, the ids and email are optional, and
 * authGeneration defaults to zero.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class StoredSession(
    val type: SessionType,
    val jwt: String,
    val userId: String? = null,
    val email: String? = null,
    val deviceId: String? = null,
    val serverDeviceId: String? = null,
    val authGeneration: Long = 0L
)
