/*
 * Binds a referral code through the repository behind a local cooldown, then refreshes
 * entitlements and clears a matching stored pending code. A rate-limited repository error arms
 * bindCooldown, so later calls fail locally until it lapses. After binding, the injected refresher
 * runs if present. Otherwise the profile is fetched and pushed into the subscription and traffic
 * repositories.
 */
package com.elteto.app

import com.elteto.core.data.ProfileRepository
import com.elteto.core.data.ReferralRepository
import com.elteto.core.data.SubscriptionRepository
import com.elteto.core.data.TrafficSyncRepository
import com.elteto.core.model.ReferralBindResult
import com.elteto.core.model.ReferralErrorCode
import com.elteto.core.model.ReferralOperationException
import com.elteto.core.model.ReferralRefreshFailedException
import com.elteto.core.model.normalizeReferralCode
import com.elteto.core.storage.PendingReferralCodeStateStore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.first

class ReferralBindingService(
    private val referralRepository: ReferralRepository,
    private val profileRepository: ProfileRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val trafficSyncRepository: TrafficSyncRepository,
    private val pendingReferralCodeStore: PendingReferralCodeStateStore,
    private val refreshEntitlements: (suspend () -> Unit)? = null,
    val nowMillis: () -> Long = ::monotonicMillis,
) {
    val bindCooldown = ReferralCooldown()

    suspend fun bindReferral(rawCode: String): ReferralBindResult {
        // If normalization yields null, this throws IllegalStateException. The normalized form is
        // both bound and compared with the pending code.
        val normalizedCode = checkNotNull(normalizeReferralCode(rawCode)) { "Referral code must not be blank." }
        val currentNow = nowMillis()
        // This is checked before any repository call. For example, a deadline 5,500 ms ahead gives
        // 6, which is reported as retryAfterSeconds.
        val remaining = bindCooldown.remainingSeconds(currentNow)
        if (remaining > 0L) {
            throw ReferralOperationException(
                code = ReferralErrorCode.RATE_LIMITED,
                retryAfterSeconds = remaining,
            )
        }
        val result = try {
            referralRepository.bindReferral(normalizedCode)
        } catch (error: ReferralOperationException) {
            if (error.code == ReferralErrorCode.RATE_LIMITED) {
                // Without a server hint the cooldown is 60 seconds, and start clamps it to
                // 1..3600. The original error is still rethrown.
                bindCooldown.start(
                    seconds = error.retryAfterSeconds ?: 60L,
                    nowMillis = nowMillis(),
                )
            }
            throw error
        }
        val entitlementRefresh = refreshEntitlements
        if (entitlementRefresh != null) {
            // The code is cleared before refreshing, so a refresh failure still leaves it consumed
            // after a successful bind.
            clearPendingReferralCodeIfMatches(normalizedCode)
            try {
                entitlementRefresh()
            } catch (ce: CancellationException) {
                throw ce
            } catch (t: Throwable) {
                throw ReferralRefreshFailedException(t)
            }
        } else {
            // Without an entitlement refresher, pull the profile and sync subscription and traffic state directly.
            val profile = profileRepository.fetchProfile()
            subscriptionRepository.syncProfile(profile)
            trafficSyncRepository.applyBackendSnapshot(
                profile.trafficState,
                profile.trafficUsed,
                profile.trafficLimit,
            )
            // On this path the code is cleared only when the fetch and both syncs succeed.
            clearPendingReferralCodeIfMatches(normalizedCode)
        }
        return result
    }

    suspend fun clearPendingReferralCodeIfMatches(rawCode: String) {
        val normalizedCode = normalizeReferralCode(rawCode) ?: return
        val pendingCode = pendingReferralCodeStore.pendingIncomingReferralCode.first()
        // Both sides are normalized before comparing. Nothing is cleared when the codes differ.
        if (normalizeReferralCode(pendingCode) != normalizedCode) {
            return
        }
        pendingReferralCodeStore.setPendingIncomingReferralCode(null)
    }
}
