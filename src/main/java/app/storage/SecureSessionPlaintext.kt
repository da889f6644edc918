/*
 * Serializable session payload with a marker and a schema version, defaulting to 1.
 */
package app.storage

import app.model.StoredSession
import kotlinx.serialization.Serializable

@Serializable
internal data class SecureSessionPlaintext(
    val schemaVersion: Int = 1,
    val marker: String,
    val session: StoredSession,
)
