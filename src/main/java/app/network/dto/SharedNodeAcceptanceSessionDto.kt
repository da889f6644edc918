/*
 * Holds id, expiresAt and snapshotDigest as nullable strings defaulting to null. Equality, hash
 * and text form all cover these three fields.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class SharedNodeAcceptanceSessionDto(
    @SerialName("id") val id: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
    @SerialName("snapshot_digest") val snapshotDigest: String? = null,
) {

    operator override fun equals(other: Any?): Boolean {
        val selfRef = this
        if (selfRef === other) return true
        if (other !is SharedNodeAcceptanceSessionDto) return false
        if (selfRef.id != other.id) return false
        if (selfRef.expiresAt != other.expiresAt) return false
        if (selfRef.snapshotDigest != other.snapshotDigest) return false
        return true
    }

    /**
     * Folds each field as 31 * previous + hash, with null contributing 0. A DTO with all fields
     * null hashes to 0, and equal DTOs always hash equally.
     */
    override fun hashCode(): Int {
        var result = (id?.hashCode() ?: 0)
        result = 31 * result + (expiresAt?.hashCode() ?: 0)
        result = 31 * result + (snapshotDigest?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val selfRef = this
        return "SharedNodeAcceptanceSessionDto(id=${selfRef.id}, expiresAt=${selfRef.expiresAt}, snapshotDigest=${selfRef.snapshotDigest})"
    }
}
