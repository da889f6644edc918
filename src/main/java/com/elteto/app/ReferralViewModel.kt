/*
 * Holds the referral screen state in one StateFlow and drives it through status loading, milestone
 * reward claims and a per-second countdown that blocks claims after a rate-limit error. Updates
 * replace the state with a modified copy, which the UI reads through uiState. A claim calls the
 * repository, then the injected entitlement refresh, then reloads status, and only then posts its
 * success event or error.
 */
package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.elteto.core.data.ReferralRepository
import com.elteto.core.model.ReferralErrorCode
import com.elteto.core.model.ReferralOperationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Cooldown used for a rate-limited claim whose error carries no retry-after value.
 */
private const val DEFAULT_CLAIM_COOLDOWN_SECONDS = 60L

class ReferralViewModel(
    private val referralRepository: ReferralRepository,
    private val refreshEntitlements: suspend () -> Unit,
) : ViewModel() {
    private val mutableUiState = MutableStateFlow(ReferralUiState())
    /**
     * Set only after a successful fetch, so a failed first load lets loadIfNeeded retry.
     */
    private var hasLoaded = false
    private var claimCooldownJob: Job? = null

    val uiState: StateFlow<ReferralUiState> = mutableUiState.asStateFlow()

    fun loadIfNeeded() {
        // refreshStatus reloads regardless of hasLoaded; this one skips after a successful load or
        // while a load runs.
        if (hasLoaded || mutableUiState.value.isLoading) {
            return
        }
        refreshStatus()
    }

    fun refreshStatus() {
        viewModelScope.launch {
            refreshStatusNow()
        }
    }

    suspend fun refreshStatusNow() {
        // A call made while a load is running returns at once without fetching.
        if (mutableUiState.value.isLoading) {
            return
        }
        val previousState = mutableUiState.value
        // This clears any pending successEvent, which is why claimReward posts its event only
        // after calling here.
        mutableUiState.value = previousState.copy(
            isLoading = true,
            errorMessage = null,
            successEvent = null,
        )
        mutableUiState.value = runCatching {
            referralRepository.fetchStatus()
        }.fold(
            onSuccess = { status ->
                hasLoaded = true
                mutableUiState.value.copy(
                    isLoading = false,
                    status = status,
                    errorMessage = null,
                )
            },
            onFailure = { error ->
                // On failure the result is built from the current state, so changes made while loading are kept
                mutableUiState.value.copy(
                    isLoading = false,
                    errorMessage = if (error is ReferralOperationException) {
                        "referral_status_load_failed"
                    } else {
                        // Referral errors get the fixed key; other errors show their own message
                        // when they have one.
                        error.message ?: "referral_status_load_failed"
                    },
                )
            },
        )
    }

    fun claimReward(milestoneCount: Int) {
        if (mutableUiState.value.isClaiming || mutableUiState.value.claimCooldownSecondsRemaining > 0) {
            return
        }
        viewModelScope.launch {
            mutableUiState.value = mutableUiState.value.copy(
                isClaiming = true,
                errorMessage = null,
                successEvent = null,
            )
            val claimResult = runCatching {
                referralRepository.claimReward(milestoneCount)
            }.getOrElse { error ->
                mutableUiState.value = mutableUiState.value.copy(
                    isClaiming = false,
                    errorMessage = error.message ?: "referral_claim_failed",
                )
                // Only a RATE_LIMITED referral error starts the countdown; other failures just
                // show their message.
                val claimException = error as? ReferralOperationException
                if (claimException?.code == ReferralErrorCode.RATE_LIMITED) {
                    startClaimCooldown(claimException.retryAfterSeconds ?: DEFAULT_CLAIM_COOLDOWN_SECONDS)
                }
                return@launch
            }
            // A failing entitlement refresh is recorded, not thrown, so the status reload and
            // analytics still run.
            val entitlementsRefreshed = runCatching {
                refreshEntitlements()
            }.isSuccess
            refreshStatusNow()
            EltetoAnalytics.logReferralRewardClaimed(
                milestoneCount = milestoneCount,
                rewardDays = claimResult.rewardDays,
            )
            // The reward is claimed either way; a failed entitlement refresh shows the
            // refresh-failed key instead of the success event.
            mutableUiState.value = if (entitlementsRefreshed) {
                mutableUiState.value.copy(
                    isClaiming = false,
                    successEvent = ReferralSuccessEvent(rewardDays = claimResult.rewardDays),
                )
            } else {
                mutableUiState.value.copy(
                    isClaiming = false,
                    errorMessage = "referral_refresh_failed",
                )
            }
        }
    }

    private fun startClaimCooldown(seconds: Long) {
        claimCooldownJob?.cancel()
        // Clamped to 1..3600, so 0 becomes 1 and 5000 becomes 3600.
        val safeSeconds = seconds.coerceIn(1L, 3600L).toInt()
        // Set before the launch so the claimReward guard blocks at once.
        mutableUiState.value = mutableUiState.value.copy(claimCooldownSecondsRemaining = safeSeconds)
        claimCooldownJob = viewModelScope.launch {
            // With 3 seconds the counter reads 3, 2, 1 a second apart, then 0 once the third delay
            // ends.
            repeat(safeSeconds) { index ->
                mutableUiState.value = mutableUiState.value.copy(
                    claimCooldownSecondsRemaining = safeSeconds - index,
                )
                delay(1_000L)
            }
            mutableUiState.value = mutableUiState.value.copy(claimCooldownSecondsRemaining = 0)
        }
    }

    fun clearSuccessEvent(eventId: Long) {
        // Matching by id keeps a newer event in place when an older one is acknowledged.
        if (mutableUiState.value.successEvent?.id == eventId) {
            mutableUiState.value = mutableUiState.value.copy(successEvent = null)
        }
    }

    fun trackCardView() {
        EltetoAnalytics.logReferralCardView(
            completedCount = mutableUiState.value.completedReferralCount,
            pendingCount = mutableUiState.value.pendingReferralCount,
        )
    }

    fun trackDetailView() {
        EltetoAnalytics.logReferralDetailView(
            completedCount = mutableUiState.value.completedReferralCount,
            pendingCount = mutableUiState.value.pendingReferralCount,
        )
    }

    fun reset() {
        // Clearing hasLoaded makes the next loadIfNeeded fetch again.
        hasLoaded = false
        mutableUiState.value = ReferralUiState()
    }
}
