/*
 * Binds a referral code through the call runner and then refreshes account data, with a
 * client-side cooldown after rate-limit errors. The code is normalized, checked against the
 * cooldown and bound on the IO dispatcher. After binding, either the onBound callback runs or the
 * profile is reloaded, the subscription synced and a traffic task queued. Both paths clear a
 * stored pending code that equals the bound one. The cooldown deadline is kept only in memory and
 * is measured with the injected clock.
 */
package app.session2

import app.billing.CallRunner
import app.billing.ProfileRepository
import app.billing.SubscriptionRepository
import app.model.ReferralBindResult
import app.model.ReferralErrorCode
import app.model.ReferralException
import app.model.ReferralRefreshException
import app.model.RouteHelper
import app.storage.BootstrapStore
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

internal class ReferralRefresher(
    private val callRunner: CallRunner,
    private val profileRepository: ProfileRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val trafficSyncRepository: TaskQueue,
    private val pendingReferralCodeStore: BootstrapStore,
    private val onBound: RefreshCoroutine?,
    private val clockMillis: () -> Long = MonotonicClockRef.MONOTONIC_CLOCK,
) {
    /**
     * Deadline in clockMillis units. At 0, or any value already passed, no cooldown applies.
     */
    private var rateLimitedUntilMonotonicMs = 0L

    suspend fun refreshReferral(inputCode: String): ReferralBindResult {
        // Blank or null-normalized input throws IllegalStateException before any network call.
        val code = RouteHelper.uppercaseTrimmedOrNull(inputCode)
            ?: error("Referral code must not be blank.")
        val now = clockMillis()
        // Remaining rate-limit time, rounded up to whole seconds.
        val retryAfterSeconds = ((rateLimitedUntilMonotonicMs - now) + 999L) / 1000L
        // Example: deadline 10,500 and now 10,000 give (500 + 999) / 1000 = 1 second. Once the
        // deadline has passed the value is zero or negative, and the call proceeds.
        if (retryAfterSeconds.coerceAtLeast(0L) > 0L) {
            throw ReferralException(
                code = ReferralErrorCode.RATE_LIMITED,
                retryAfterSeconds = retryAfterSeconds,
            )
        }

        val result = try {
            withContext(callRunner.dispatchers.io) {
                callRunner.bindReferralCode(code)
            }
        } catch (error: ReferralException) {
            // Only RATE_LIMITED errors move the deadline, and every ReferralException is rethrown.
            // Other exception types skip this catch.
            recordRateLimit(error)
            throw error
        }

        if (onBound != null) {
            // The pending code is cleared before the callback runs, so it stays cleared even if
            // the callback fails.
            clearPendingCodeIfMatches(code)
            try {
                onBound()
            } catch (cancellation: CancellationException) {
                // Cancellation is rethrown unchanged so coroutine cancellation still works. Any
                // other failure is wrapped, and the bind result is not returned.
                throw cancellation
            } catch (failure: Throwable) {
                throw ReferralRefreshException("referral_refresh_failed", failure)
            }
            return result
        }

        // The pending code is cleared only after these steps, so a failure here leaves it stored.
        val refreshedProfile = profileRepository.loadProfile()
        subscriptionRepository.syncSubscription(refreshedProfile)
        trafficSyncRepository.enqueue(
            ScreenActions(
                trafficRepository = trafficSyncRepository,
                state = refreshedProfile.trafficState,
                usedBytes = refreshedProfile.trafficUsed,
                limitBytes = refreshedProfile.trafficLimit,
                pendingUpdateThreshold = 5,
            ),
        )
        clearPendingCodeIfMatches(code)
        return result
    }

    suspend fun clearPendingCodeIfMatches(inputCode: String) {
        val boundCode = RouteHelper.uppercaseTrimmedOrNull(inputCode) ?: return
        // Both sides are normalized the same way, and only the store's current first value is
        // compared. A null or different pending code leaves the store untouched.
        val pendingCode = RouteHelper.uppercaseTrimmedOrNull(pendingReferralCodeStore.stageFlow.first())
        if (pendingCode != boundCode) return
        withContext(pendingReferralCodeStore.dispatchers) {
            pendingReferralCodeStore.clearPendingReferralCode()
        }
    }

    private fun recordRateLimit(error: ReferralException) {
        if (error.code != ReferralErrorCode.RATE_LIMITED) return
        // A missing value defaults to 60 seconds, and the range is clamped to 1–3,600 seconds: 0
        // becomes 1 and 7,200 becomes 3,600, giving a deadline of now + 3,600,000.
        val retryAfterSeconds = (error.retryAfterSeconds ?: 60L).coerceIn(1L, 3_600L)
        rateLimitedUntilMonotonicMs = clockMillis() + retryAfterSeconds * 1_000L
    }

}
