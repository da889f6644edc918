/*
 * Drives a promo-code screen by loading promo status, redeeming typed or scanned codes, and
 * publishing progress, errors, success details and a countdown through one StateFlow. Each
 * successful status load syncs promo access into the subscription repository and may consume a
 * pending summary. A successful redemption applies any entitlement, refreshes the profile and then
 * reloads status. A rate-limited redemption starts a one-second-step countdown that blocks further
 * submissions until it reaches zero.
 */
package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteto.core.data.PromoRepository
import com.elteto.core.data.SubscriptionRepository
import com.elteto.core.model.PromoRateLimitedException
import com.elteto.core.model.PromoStatus
import com.elteto.core.model.normalizePromoCode
import com.elteto.core.model.normalizePromoInputCode
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class PromoViewModel(
    private val promoRepository: PromoRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val onRefreshProfile: suspend () -> Unit,
) : ViewModel() {
    private val mutableUiState = MutableStateFlow(PromoUiState())
    /**
     * Ids of pending summaries already sent for consumption, so each is sent at most once per
     * instance unless the call fails; reset clears it.
     */
    private val consumedPendingSummaryIds = mutableSetOf<String>()
    val uiState: StateFlow<PromoUiState> = mutableUiState.asStateFlow()

    /**
     * Set only after a successful fetch, so loadIfNeeded tries again after a failed load.
     */
    private var hasLoaded = false
    private var cooldownJob: Job? = null

    fun loadIfNeeded() {
        // Skips when a load already succeeded or one is in flight, while refreshStatus can still
        // force a reload.
        if (hasLoaded || mutableUiState.value.isLoadingStatus) return
        refreshStatus()
    }

    fun updateCode(value: String) {
        mutableUiState.value = mutableUiState.value.copy(code = value)
    }

    fun refreshStatus() {
        viewModelScope.launch {
            refreshStatusNow()
        }
    }

    suspend fun refreshStatusNow() {
        // A second caller during a load returns at once without waiting for or receiving the first
        // result.
        if (mutableUiState.value.isLoadingStatus) return
        mutableUiState.value = mutableUiState.value.copy(isLoadingStatus = true)
        // Only the fetch itself is guarded; a failure keeps the current state and records the error.
        val status = try {
            promoRepository.fetchStatus()
        } catch (throwable: Throwable) {
            mutableUiState.value = mutableUiState.value.copy(
                isLoadingStatus = false,
                errorMessage = throwable.message ?: "promo_status_load_failed",
            )
            return
        }
        hasLoaded = true
        // Access sync and summary consumption finish before the new status is published to the UI
        // state.
        subscriptionRepository.syncPromoAccess(status.activePromo)
        maybeConsumePendingSummary(status)
        mutableUiState.value = mutableUiState.value.copy(
            isLoadingStatus = false,
            status = status,
            errorMessage = null,
        )
    }

    fun submitManualCode() {
        submitCode(
            rawCode = mutableUiState.value.code,
            inputMethod = PromoRedeemInputMethod.MANUAL,
        )
    }

    fun submitScannedCode(scannedCode: String) {
        // The scanned text is normalized for input and shown in the code field, so the field
        // matches what is submitted.
        val normalized = normalizePromoInputCode(scannedCode)
        mutableUiState.value = mutableUiState.value.copy(code = normalized)
        submitCode(
            rawCode = normalized,
            inputMethod = PromoRedeemInputMethod.SCAN,
        )
    }

    fun resetPresentationState() {
        mutableUiState.value = mutableUiState.value.copy(
            isSubmitting = false,
            code = "",
            errorMessage = null,
            successState = null,
            submittingInputMethod = null,
        )
    }

    fun reset() {
        hasLoaded = false
        // Clearing the loaded flag and consumed ids lets the next loadIfNeeded fetch again and
        // lets summaries be consumed anew.
        consumedPendingSummaryIds.clear()
        mutableUiState.value = PromoUiState()
    }

    private fun submitCode(
        rawCode: String,
        inputMethod: PromoRedeemInputMethod,
    ) {
        // Read before launching, so a tap while a redemption is running or while the countdown is
        // above zero does nothing.
        if (mutableUiState.value.isSubmitting || mutableUiState.value.cooldownSecondsRemaining > 0) {
            return
        }
        viewModelScope.launch {
            val normalized = normalizePromoCode(rawCode)
            // A code that normalizes to nothing is rejected with the "empty" key and makes no
            // repository call.
            if (normalized.isEmpty()) {
                mutableUiState.value = mutableUiState.value.copy(
                    errorMessage = "empty",
                    successState = null,
                    submittingInputMethod = null,
                )
                return@launch
            }
            mutableUiState.value = mutableUiState.value.copy(
                isSubmitting = true,
                errorMessage = null,
                submittingInputMethod = inputMethod,
            )
            val result = try {
                promoRepository.redeemCode(normalized)
            } catch (throwable: Throwable) {
                mutableUiState.value = mutableUiState.value.copy(
                    isSubmitting = false,
                    errorMessage = normalizePromoRedeemError(throwable.message),
                    successState = null,
                    submittingInputMethod = null,
                )
                if (throwable is PromoRateLimitedException) {
                    // The countdown starts after the error is shown, lasting 60 seconds when the
                    // exception gives no retry time.
                    startCooldown(throwable.retryAfterSeconds ?: 60L)
                }
                return@launch
            }
            // The result's own entitlement wins over the promo's immediate one; if both are null,
            // nothing is applied.
            val entitlement = result.entitlement ?: result.promo.immediateEntitlement
            if (entitlement != null) {
                subscriptionRepository.applyEntitlement(entitlement)
            }
            // Profile refresh failures are swallowed, so a redeemed code still shows success.
            runCatching { onRefreshProfile() }
            mutableUiState.value = mutableUiState.value.copy(
                isSubmitting = false,
                code = normalized,
                errorMessage = null,
                successState = PromoRedeemSuccessState(
                    message = result.message,
                    isActiveNow = result.promo.isActiveNow,
                    campaignKey = result.promo.campaignKey,
                    durationDays = result.promo.durationDays,
                ),
                submittingInputMethod = null,
            )
            // If a status load is already running, this returns at once and the status shown is
            // whatever that load fetches.
            refreshStatusNow()
        }
    }

    private fun startCooldown(seconds: Long) {
        // Cancelling the previous countdown keeps two loops from writing the remaining seconds at
        // once.
        cooldownJob?.cancel()
        // Clamped to 1..3600, so 0 becomes 1 and 7200 becomes 3600; a value of 3 then publishes 3,
        // 2, 1 a second apart and finally 0.
        val safeSeconds = seconds.coerceIn(1L, 3_600L).toInt()
        cooldownJob = viewModelScope.launch {
            for (remaining in safeSeconds downTo 1) {
                mutableUiState.value = mutableUiState.value.copy(cooldownSecondsRemaining = remaining)
                delay(1_000L)
            }
            mutableUiState.value = mutableUiState.value.copy(cooldownSecondsRemaining = 0)
        }
    }

    private suspend fun maybeConsumePendingSummary(status: PromoStatus) {
        val summary = status.pendingSummary ?: return
        if (status.activePromo != null) return
        // Reads the current subscription state once; a summary is consumed only without an active
        // promo and without premium access.
        val paywallLikelyOnScreen = subscriptionRepository.subscriptionState.first().hasPremiumAccess.not()
        if (!paywallLikelyOnScreen) return
        // add returns false for an id already recorded, and removing it on failure lets the next
        // status load retry.
        if (!consumedPendingSummaryIds.add(summary.id)) return
        runCatching { promoRepository.consumePendingSummary(summary.id) }
            .onFailure { consumedPendingSummaryIds.remove(summary.id) }
    }
}
