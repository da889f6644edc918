/*
 * Serializable saved session with its type and JWT; authGeneration defaults to zero and other
 * identifiers to null.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class StoredSession(
    val type: StoredSessionType,
    val jwt: String,
    val userId: String? = null,
    val email: String? = null,
    val deviceId: String? = null,
    val serverDeviceId: String? = null,
    val authGeneration: Long = 0
)
