/*
 * Reports rewarded-ad events in the background, and skips them when the feature is off, no session
 * exists or the reward session id is blank.
 */
package com.elteto.core.data

import com.elteto.core.network.RewardedAdEventRequestDto
import com.elteto.core.network.EltetoApiService
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ApiRewardedAdEventReporter(
    private val apiService: EltetoApiService,
    private val scope: CoroutineScope,
    private val enabled: () -> Boolean,
    private val hasSession: () -> Boolean,
    private val onFailure: (Throwable) -> Unit = {}
) : RewardedAdEventReporter {
    override fun report(
        rewardSessionId: String,
        event: String,
        entryPoint: String,
        errorCode: String
    ) {
        if (!enabled() || !hasSession() || rewardSessionId.isBlank()) return
        val dto = RewardedAdEventRequestDto(
            rewardSessionId,
            event,
            entryPoint,
            errorCode
        )
        scope.launch {
            // Two attempts; only the last failure is reported.
            var lastError: Throwable? = null
            // Attempts run back to back with no delay. A success returns from the whole coroutine,
            // so the second call happens only after the first fails.
            repeat(2) {
                try {
                    apiService.reportRewardedAdEvent(dto)
                    return@launch
                } catch (e: CancellationException) {
                    // Cancellation is rethrown rather than counted as a failed attempt, so it ends
                    // the retries.
                    throw e
                } catch (e: Throwable) {
                    lastError = e
                }
            }
            lastError?.let(onFailure)
        }
    }
}
