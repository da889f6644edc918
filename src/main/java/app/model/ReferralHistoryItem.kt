/*
 * Holds one serializable referral entry with a masked email, a status and optional completion time
 * text.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class ReferralHistoryItem(
    val emailMasked: String,
    val status: String,
    val completedAt: String? = null
)
