/*
 * Suspending contract for reading referral status, binding a referral code and claiming a
 * milestone reward.
 */
package com.elteto.core.data

import com.elteto.core.model.ReferralBindResult
import com.elteto.core.model.ReferralClaimResult
import com.elteto.core.model.ReferralStatus

interface ReferralRepository {
    suspend fun fetchStatus(): ReferralStatus
    suspend fun bindReferral(code: String): ReferralBindResult
    suspend fun claimReward(milestoneCount: Int): ReferralClaimResult
}
