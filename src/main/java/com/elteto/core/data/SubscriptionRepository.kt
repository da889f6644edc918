/*
 * Contract for subscription state: callers push identity, entitlement, local purchase, profile and
 * promo data, and subscriptionState emits results as a Flow, while rewarded-ad eligibility and
 * status are fetched on demand.
 */
package com.elteto.core.data

import com.elteto.core.model.EntitlementSnapshot
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.PromoActiveState
import com.elteto.core.model.RevenueCatBindResult
import com.elteto.core.model.RewardedAdEligibility
import com.elteto.core.model.RewardedAdStatus
import com.elteto.core.model.SubscriptionState
import kotlinx.coroutines.flow.Flow

interface SubscriptionRepository {
    val subscriptionState: Flow<SubscriptionState>

    suspend fun clear()
    suspend fun bindIdentity(backendUserId: String)
    /**
     * The default only delegates to bindIdentity and returns null, so implementations without
     * their own forced path report no bind result.
     */
    suspend fun forceBindIdentity(backendUserId: String): RevenueCatBindResult? {
        bindIdentity(backendUserId)
        return null
    }
    suspend fun applyEntitlement(entitlement: EntitlementSnapshot)
    suspend fun syncLocalPurchaseState(isEntitled: Boolean)
    suspend fun syncProfile(profile: ProfileInfo)
    suspend fun syncPromoAccess(activePromo: PromoActiveState?)
    suspend fun fetchRewardedAdEligibility(): RewardedAdEligibility
    suspend fun fetchRewardedAdStatus(sessionId: String): RewardedAdStatus
}
