/*
 * Contract to observe and set a pending incoming referral code, which may be null.
 */
package com.elteto.core.storage

import kotlinx.coroutines.flow.Flow

interface PendingReferralCodeStateStore {
    val pendingIncomingReferralCode: Flow<String?>
    suspend fun setPendingIncomingReferralCode(code: String?)
}
