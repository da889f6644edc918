/*
 * Holds a JSON payload about boost ad eligibility, caps and counts; every field is nullable and
 * defaults to null, so absent keys decode without failing.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps snake_case JSON keys; nextEligibleAt stays an unparsed string.
 */
@Serializable
data class BoostAdDto(
    val eligible: Boolean? = null,
    val reason: String? = null,
    @SerialName("duration_sec") val durationSec: Long? = null,
    @SerialName("daily_cap") val dailyCap: Int? = null,
    @SerialName("cooldown_sec") val cooldownSec: Long? = null,
    @SerialName("region_tier") val regionTier: String? = null,
    val reserved: Int? = null,
    val settled: Int? = null,
    val remaining: Int? = null,
    @SerialName("ad_unit_id") val adUnitId: String? = null,
    @SerialName("next_eligible_at") val nextEligibleAt: String? = null,
)
