/*
 * Serializable promo grant record. The plan_name and duration_days keys are required, so decoding
 * fails when either is missing. The campaign key, the effective and plain start and end times, and
 * the active flag default to null.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PromoGrantDto2(
    @SerialName("plan_name") val planName: String,
    @SerialName("duration_days") val durationDays: Int,
    @SerialName("campaign_key") val campaignKey: String? = null,
    @SerialName("effective_starts_at") val effectiveStartsAt: String? = null,
    @SerialName("effective_ends_at") val effectiveEndsAt: String? = null,
    @SerialName("start_at") val startAt: String? = null,
    @SerialName("end_at") val endAt: String? = null,
    @SerialName("is_active_now") val isActiveNow: Boolean? = null,
)
