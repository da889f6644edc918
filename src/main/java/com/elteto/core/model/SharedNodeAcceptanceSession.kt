/*
 * Serializable value holding a session id, an expiry kept as text, and a snapshot digest.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SharedNodeAcceptanceSession(
    val id: String,
    val expiresAt: String,
    val snapshotDigest: String
)
