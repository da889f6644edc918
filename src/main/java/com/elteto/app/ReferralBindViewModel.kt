/*
 * Keeps the invite-code form state as a read-only StateFlow and calls the injected bind function
 * when submit runs. Submitting is blocked while a request is loading, while a cooldown is counting
 * down, or after a refresh failure has set boundPendingRefresh. A rate-limited failure records a
 * cooldown in the ReferralCooldown object and starts a countdown that ticks once a second. The
 * init block resumes any cooldown that object still reports, so a newly created instance keeps
 * counting. Every state change copies mutableUiState.value.
 */
package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteto.core.model.ReferralBindResult
import com.elteto.core.model.ReferralErrorCode
import com.elteto.core.model.ReferralOperationException
import com.elteto.core.model.ReferralRefreshFailedException
import com.elteto.core.model.normalizeReferralCode
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

internal class ReferralBindViewModel(
    private val bindReferral: suspend (String) -> ReferralBindResult,
    initialCode: String?,
    private val dispatcher: CoroutineContext = EmptyCoroutineContext,
    private val cooldown: ReferralCooldown = ReferralCooldown(),
    private val nowMillis: () -> Long = ::monotonicMillis
) : ViewModel() {
    /**
     * normalizeReferralCode may return null for the initial code, and the field then starts as an
     * empty string.
     */
    private val mutableUiState = MutableStateFlow(
        ReferralBindUiState(code = normalizeReferralCode(initialCode) ?: "")
    )

    val uiState: StateFlow<ReferralBindUiState> = mutableUiState.asStateFlow()

    /**
     * Holds the single countdown coroutine, so runCooldown can cancel the old one before it starts
     * another.
     */
    private var cooldownJob: Job? = null

    /**
     * Resumes a cooldown left in the cooldown object; if 42 seconds remain at construction, the
     * countdown starts from 42.
     */
    init {
        val now = nowMillis()
        val remainingSeconds = cooldown.remainingSeconds(now)
        if (remainingSeconds > 0) {
            runCooldown(remainingSeconds.toInt())
        }
    }

    /**
     * Only uppercases the raw input, because normalizing waits until submit; clearing errorMessage
     * hides an old error while the user types.
     */
    fun updateCode(value: String) {
        mutableUiState.value = mutableUiState.value.copy(
            code = value.uppercase(),
            errorMessage = null
        )
    }

    fun submit() {
        val currentState = mutableUiState.value
        if (currentState.isLoading || currentState.cooldownSecondsRemaining > 0 || currentState.boundPendingRefresh) return
        // The normalized code is only sent to bindReferral, and the code shown on screen stays as
        // typed.
        val code = normalizeReferralCode(mutableUiState.value.code)
        if (code == null) {
            mutableUiState.value = mutableUiState.value.copy(
                errorMessage = localizedReferralBindMessage(
                    english = "Please enter an invite code.",
                    arabic = "\u064a\u0631\u062c\u0649 \u0625\u062f\u062e\u0627\u0644 \u0631\u0645\u0632 \u062f\u0639\u0648\u0629.",
                    chinese = "\u8bf7\u8f93\u5165\u9080\u8bf7\u7801\u3002",
                    persian = "\u0644\u0637\u0641\u0627\u064b \u06a9\u062f \u062f\u0639\u0648\u062a \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f.",
                    turkish = "L\u00fctfen bir davet kodu girin."
                )
            )
            return
        }

        viewModelScope.launch(dispatcher) {
            mutableUiState.value = mutableUiState.value.copy(
                isLoading = true,
                errorMessage = null,
                successResult = null
            )
            // runCatching catches every Throwable, CancellationException included, so onFailure
            // rethrows it first and cancelling viewModelScope ends the job without showing an
            // error.
            runCatching { bindReferral(code) }
                .onSuccess { result ->
                    EltetoAnalytics.logReferralBindSuccess()
                    mutableUiState.value = mutableUiState.value.copy(
                        isLoading = false,
                        isSuccess = true,
                        successResult = result
                    )
                }
                .onFailure { error ->
                    if (error is CancellationException) throw error
                    EltetoAnalytics.logReferralBindFailed(referralBindAnalyticsErrorType(error))
                    if (error is ReferralOperationException && error.code == ReferralErrorCode.RATE_LIMITED) {
                        // With no retryAfterSeconds, the cooldown lasts 60 seconds.
                        startCooldown(error.retryAfterSeconds ?: 60L)
                    }
                    val pendingRefresh = error is ReferralRefreshFailedException
                    // Operation errors turn into a message key from their error code, a refresh
                    // failure into a fixed key, and any other error into a localized generic text.
                    mutableUiState.value = mutableUiState.value.copy(
                        isLoading = false,
                        errorMessage = when (error) {
                            is ReferralOperationException -> ReferralBindMessage.Key(error.code.key)
                            is ReferralRefreshFailedException -> ReferralBindMessage.Key("referral_refresh_failed")
                            else -> localizedReferralBindMessage(
                                english = "Unable to bind this invite code right now.",
                                arabic = "\u062a\u0639\u0630\u0631 \u0631\u0628\u0637 \u0631\u0645\u0632 \u0627\u0644\u062f\u0639\u0648\u0629 \u0627\u0644\u0622\u0646.",
                                chinese = "\u5f53\u524d\u65e0\u6cd5\u7ed1\u5b9a\u9080\u8bf7\u7801\u3002",
                                persian = "\u0641\u0639\u0644\u0627\u064b \u0627\u0645\u06a9\u0627\u0646 \u0627\u062a\u0635\u0627\u0644 \u06a9\u062f \u062f\u0639\u0648\u062a \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f.",
                                turkish = "Davet kodu \u015fu anda ba\u011flanam\u0131yor."
                            )
                        },
                        boundPendingRefresh = pendingRefresh
                    )
                }
        }
    }

    private fun startCooldown(seconds: Long) {
        // Clamps the wait to 1..3600 seconds: 0 becomes 1, 7200 becomes 3600 and 90 stays 90. It
        // is stored in cooldown before the countdown starts, so a recreated instance resumes it.
        val bounded = seconds.coerceIn(1L, 3600L).toInt()
        cooldown.start(bounded.toLong(), nowMillis())
        runCooldown(bounded)
    }

    private fun runCooldown(seconds: Int) {
        // Cancels a running countdown so that two jobs never tick the same field.
        cooldownJob?.cancel()
        // Set before the coroutine is launched, so submit's guard sees the cooldown at once.
        mutableUiState.value = mutableUiState.value.copy(cooldownSecondsRemaining = seconds)
        cooldownJob = viewModelScope.launch(dispatcher) {
            var remaining = seconds
            while (remaining > 0) {
                // Publishes the value and then waits a second; with seconds = 3 it shows 3, 2 and
                // 1, and reaches 0 after about three seconds.
                mutableUiState.value = mutableUiState.value.copy(cooldownSecondsRemaining = remaining)
                delay(1_000)
                remaining--
            }
            // Setting 0 lets submit run again.
            mutableUiState.value = mutableUiState.value.copy(cooldownSecondsRemaining = 0)
        }
    }
}
