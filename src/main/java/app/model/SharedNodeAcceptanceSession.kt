/*
 * Serializable session record; its three string fields lack defaults, so all are required.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class SharedNodeAcceptanceSession(
    val id: String,
    val expiresAt: String,
    val snapshotDigest: String,
) {
    companion object
}
