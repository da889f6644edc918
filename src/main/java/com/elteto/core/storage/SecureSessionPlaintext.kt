/*
 * Serializable record pairing a stored session with a marker string and a schema version that
 * defaults to 1.
 */
package com.elteto.core.storage

import com.elteto.core.model.StoredSession
import kotlinx.serialization.Serializable

@Serializable
internal data class SecureSessionPlaintext(
    val schemaVersion: Int = 1,
    val marker: String,
    val session: StoredSession,
)
