/*
 * Serializable claim outcome; premiumExpiresAt stays a string, null when absent.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ReferralClaimResult(
    val message: String,
    val rewardDays: Int,
    val premiumExpiresAt: String? = null
)
