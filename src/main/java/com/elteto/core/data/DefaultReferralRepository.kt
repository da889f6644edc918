package com.elteto.core.data

import com.elteto.core.common.AppDispatchers
import com.elteto.core.model.ReferralBindResult
import com.elteto.core.model.ReferralClaimResult
import com.elteto.core.model.ReferralStatus
import com.elteto.core.model.normalizeReferralCode
import com.elteto.core.network.ReferralBindRequestDto
import com.elteto.core.network.ReferralClaimRequestDto
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.toDomain
import kotlinx.coroutines.withContext

class DefaultReferralRepository(
    private val apiService: EltetoApiService,
    private val dispatchers: AppDispatchers = AppDispatchers(),
) : ReferralRepository {

    override suspend fun fetchStatus(): ReferralStatus = withContext(dispatchers.io) {
        referralCall { apiService.getReferralStatus() }.toDomain()
    }

    override suspend fun bindReferral(code: String): ReferralBindResult = withContext(dispatchers.io) {
        // If normalizeReferralCode returns null, checkNotNull throws IllegalStateException here,
        // before any request is sent.
        val normalized = checkNotNull(normalizeReferralCode(code)) { "Referral code must not be blank." }
        referralCall { apiService.bindReferral(ReferralBindRequestDto(normalized)) }.toDomain()
    }

    override suspend fun claimReward(milestoneCount: Int): ReferralClaimResult = withContext(dispatchers.io) {
        // milestoneCount is sent as given, with no range check in this method.
        referralCall { apiService.claimReferral(ReferralClaimRequestDto(milestoneCount)) }.toDomain()
    }
}
