/*
 * Polls billing status for one request key until a terminal status arrives or the next wait would
 * pass the poll window. PAID hands off to fetchWithRetry; every other terminal status clears the
 * pending invoice and either reports an error or resets the payment fields. Counters live on the
 * instance, so each object serves one polling run.
 */
package app.session2

import app.billing.BillingStatus
import kotlinx.coroutines.delay

internal class PaymentPollLoop(
    private val session: VipViewModel,
    private val requestKey: String,
) {
    /**
     * Sums only the delays waited; time spent in the fetch calls is not counted.
     */
    private var elapsedMs = 0L
    private var attempt = 0
    /**
     * Resets the payment fields once, after the first non-terminal response.
     */
    private var isFirstPoll = true

    suspend fun poll() {
        while (true) {
            when (session.repository.fetchSubscriptionStatus(requestKey)) {
                BillingStatus.PAID -> {
                    session.fetchWithRetry()
                    return
                }
                BillingStatus.UNDERPAID -> {
                    session.preferences.updatePendingInvoice(null)
                    session.updateError(PaymentStatus.UNDERPAID)
                    return
                }
                BillingStatus.EXPIRED -> {
                    session.preferences.updatePendingInvoice(null)
                    session.updateError(PaymentStatus.EXPIRED)
                    return
                }
                BillingStatus.FAILED -> {
                    session.preferences.updatePendingInvoice(null)
                    session.uiState.update { current ->
                        current.copy(paymentStatus = null, feedbackMessage = null)
                    }
                    return
                }
                BillingStatus.CANCELLED -> {
                    session.preferences.updatePendingInvoice(null)
                    session.uiState.update { current ->
                        current.copy(paymentStatus = null, feedbackMessage = null)
                    }
                    return
                }
                else -> Unit
            }
            if (isFirstPoll) {
                session.uiState.update { current ->
                    current.copy(paymentStatus = null, feedbackMessage = null)
                }
                isFirstPoll = false
            }
            // Attempts past the fifth reuse index 4, so RETRY_DELAYS_MS needs at least five
            // entries.
            val delayMs = VipViewModel.RETRY_DELAYS_MS[attempt.coerceAtMost(4)]
            // With elapsedMs at 28_000 and a 5_000 delay, 33_000 exceeds the window and polling
            // stops with the invoice and state untouched.
            if (elapsedMs + delayMs > PAYMENT_POLL_WINDOW_MS) {
                return
            }
            attempt += 1
            delay(delayMs)
            elapsedMs += delayMs
        }
    }

    private companion object {
        // Poll payment status only for about 30 seconds, then stop.
        const val PAYMENT_POLL_WINDOW_MS = 30_000L
    }
}
