/*
 * Serializable referral-binding outcome; rewardPolicy and rewardPolicyVersion fall back to null
 * when absent.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ReferralBindResult(
    val message: String,
    val referrerMaskedEmail: String,
    val rewardDays: Int,
    val rewardPolicy: String? = null,
    val rewardPolicyVersion: Int? = null
)
