/*
 * Holds a probe reply's two optional flags, accepted and verified, each defaulting to null so that
 * either key may be missing. equals and hashCode compare both flags.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
public class SharedNodeProbeResponseDto(public final val accepted: Boolean? = null, public final val verified: Boolean? = null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SharedNodeProbeResponseDto) return false
        if (accepted != other.accepted) return false
        if (verified != other.verified) return false
        return true
    }
    /**
     * A null flag adds 0, so an all-null reply hashes to 0.
     */
    override fun hashCode(): Int = ((accepted?.hashCode() ?: 0) * 31 + (verified?.hashCode() ?: 0))
    override fun toString(): String = "SharedNodeProbeResponseDto(accepted=$accepted, verified=$verified)"
    public companion object
}
