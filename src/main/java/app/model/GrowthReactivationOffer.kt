/*
 * Serializable offer with a required id; reward bytes, expiry, title and message may be absent.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class GrowthReactivationOffer(
    val id: String,
    val rewardBytes: Long? = null,
    val expiresAt: String? = null,
    val title: String? = null,
    val message: String? = null,
)
