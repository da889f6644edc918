/*
 * Holds a promotional plan grant decoded from JSON by kotlinx.serialization, mapping snake_case
 * keys onto Kotlin properties.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only plan_name and duration_days must be present when decoding; each other key may be absent and
 * then becomes null, and the time fields stay unparsed strings.
 */
@Serializable
data class PromoGrantDto(
    @SerialName("plan_name") val planName: String,
    @SerialName("duration_days") val durationDays: Int,
    @SerialName("campaign_key") val campaignKey: String? = null,
    @SerialName("effective_starts_at") val effectiveStartsAt: String? = null,
    @SerialName("effective_ends_at") val effectiveEndsAt: String? = null,
    @SerialName("start_at") val startAt: String? = null,
    @SerialName("end_at") val endAt: String? = null,
    @SerialName("is_active_now") val isActiveNow: Boolean? = null,
)
