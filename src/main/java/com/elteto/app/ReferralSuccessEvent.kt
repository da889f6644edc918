/*
 * Reports reward days from a referral, with a nanoTime-based id.
 */
package com.elteto.app

data class ReferralSuccessEvent(
    val id: Long = System.nanoTime(),
    val rewardDays: Int,
)
