/*
 * Serializable plan grant with a day count, optional campaign key and time window, and an active
 * flag.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class PromoGrant(
    val planName: String,
    val durationDays: Int,
    val campaignKey: String?,
    val effectiveStartsAt: String?,
    val effectiveEndsAt: String?,
    val isActiveNow: Boolean
)
