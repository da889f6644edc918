/*
 * Encodes a referral claim's required milestone count under the JSON key milestone_count.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReferralClaimRequestDto(
    @SerialName("milestone_count")
    val milestoneCount: Int,
)
