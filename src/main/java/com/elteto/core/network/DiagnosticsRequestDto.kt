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

    /**
     * Equality is by value over all four fields. Keep hashCode over the same set.
     */
    operator override fun equals(other: Any?): Boolean {
        val tmp = this
        if (tmp === other) return true
        if (other !is DiagnosticsRequestDto) return false
        if (tmp.id != other.id) return false
        if (tmp.status != other.status) return false
        if (tmp.verboseUntil != other.verboseUntil) return false
        if (tmp.expiresAt != other.expiresAt) return false
        return true
    }

    /**
     * Nulls add 0, and each step multiplies by 31 in declaration order. Reordering fields changes
     * the hash.
     */
    override fun hashCode(): Int {
        var result = (id?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (verboseUntil?.hashCode() ?: 0)
        result = 31 * result + (expiresAt?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val tmp = this
        return "DiagnosticsRequestDto(id=${tmp.id}, status=${tmp.status}, verboseUntil=${tmp.verboseUntil}, expiresAt=${tmp.expiresAt})"
    }
}
