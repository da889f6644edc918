/*
 * Serializable record of one referral entry: masked email, status, and a completion time that
 * defaults to null.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ReferralHistoryItem(
    val emailMasked: String,
    val status: String,
    val completedAt: String? = null,
)
