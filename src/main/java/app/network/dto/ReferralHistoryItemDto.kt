/*
 * Holds one referral history entry, with a masked email, a status and a completion time. All three
 * are optional strings that default to null. equals, hashCode and toString give value semantics
 * over the three fields.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
public class ReferralHistoryItemDto(
    val emailMasked: String? = null,
    val status: String? = null,
    val completedAt: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReferralHistoryItemDto) return false
        if (emailMasked != other.emailMasked) return false
        if (status != other.status) return false
        if (completedAt != other.completedAt) return false
        return true
    }
    /**
     * Each null field adds 0, so an all-null instance hashes to 0.
     */
    override fun hashCode() =
        (((emailMasked?.hashCode() ?: 0) * 31 + (status?.hashCode() ?: 0)) * 31 + (completedAt?.hashCode() ?: 0))
    override fun toString() = "ReferralHistoryItemDto(emailMasked=$emailMasked" +
        ", status=$status" + ", completedAt=$completedAt)"
    public companion object
}
