/*
 * Serializable milestone pairing a referral count with its reward days and whether it was claimed.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ReferralMilestone(
    val count: Int,
    val rewardDays: Int,
    val claimed: Boolean,
)
