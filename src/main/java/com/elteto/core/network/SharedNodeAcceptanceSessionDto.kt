/*
 * Session details read from JSON; every field defaults to null, so missing keys still deserialize.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SharedNodeAcceptanceSessionDto(
    val id: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
    @SerialName("snapshot_digest") val snapshotDigest: String? = null
)
