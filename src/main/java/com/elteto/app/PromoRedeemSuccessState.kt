/*
 * Result of a successful redemption: message, activation state, campaign key and duration in days.
 */
package com.elteto.app

data class PromoRedeemSuccessState(
    val message: String,
    val isActiveNow: Boolean,
    val campaignKey: String,
    val durationDays: Int
)
