/*
 * Carries id, status, verboseUntil and expiresAt as nullable strings defaulting to null. The class
 * compares, hashes and prints them field by field in that order.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class DiagnosticsRequestDto(
    @SerialName("id") val id: String? = null,
    @SerialName("status") val status: String? = null,
    @SerialName("verbose_until") val verboseUntil: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
) {

    operator override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DiagnosticsRequestDto) return false
        if (id != other.id) return false
        if (status != other.status) return false
        if (verboseUntil != other.verboseUntil) return false
        if (expiresAt != other.expiresAt) return false
        return true
    }

    /**
     * Folds each field as 31 * result plus its hash, with null counted as 0, so all-null gives 0.
     * It uses the same four fields as equals, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = (id?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (verboseUntil?.hashCode() ?: 0)
        result = 31 * result + (expiresAt?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DiagnosticsRequestDto(id=$id, status=$status, verboseUntil=$verboseUntil, expiresAt=$expiresAt)"
    }
}
