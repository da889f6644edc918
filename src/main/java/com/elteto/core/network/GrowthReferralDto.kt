/*
 * Referral data read from JSON; a missing state or challenge defaults to null.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable

@Serializable
data class GrowthReferralDto(
    val state: String? = null,
    val challenge: GrowthConnectionChallengeDto? = null,
)
