/*
 * Serializable promo grant where only planName and durationDays are required; every other field,
 * including isActiveNow, defaults to null when absent.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PromoGrantDto(
    val planName: String,
    val durationDays: Int,
    val campaignKey: String? = null,
    val effectiveStartsAt: String? = null,
    val effectiveEndsAt: String? = null,
    val startAt: String? = null,
    val endAt: String? = null,
    val isActiveNow: Boolean? = null,
)
