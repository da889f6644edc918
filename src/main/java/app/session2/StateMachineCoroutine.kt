/*
 * Sends one purchase attempt to the repository and turns the result into UI state. An invoice link
 * stores its id, stops processing and passes the pay URL to eventLogger. Every other result sets a
 * PaymentStatus notice, and some also refresh plans or resume a pending invoice. The pending
 * request is cleared first and put back only when the result is Unavailable.
 */
package app.session2

import app.billing.PaymentStatus
import app.billing.PurchaseAttempt
import app.billing.AlreadyActive
import app.billing.BelowMinimum
import app.billing.InvoiceLink
import app.billing.NotOpen
import app.billing.Offline
import app.billing.Overlap
import app.billing.RateLimited
import app.billing.RetryLater
import app.billing.Failed
import app.billing.ResumePending
import app.billing.SoldOut
import app.billing.Unavailable
import kotlinx.coroutines.flow.update

internal suspend fun VipViewModel.beginPurchase(intent: PurchaseAttempt) {
    val next = repository.purchaseNow(intent)
    purchaseRequest = null
    when (next) {
        is InvoiceLink -> {
            preferences.storeValue(next.invoiceId)
            uiState.update { it.copy(processing = false) }
            eventLogger(next.payUrl)
        }
        Unavailable -> {
            purchaseRequest = intent
            updateError(PaymentStatus.UNAVAILABLE)
        }
        AlreadyActive -> {
            updateError(PaymentStatus.LIFETIME_ALREADY_ACTIVE)
            refreshPlans()
        }
        SoldOut -> {
            updateError(PaymentStatus.LIFETIME_SOLD_OUT)
            refreshPlans()
        }
        Overlap -> {
            updateError(PaymentStatus.OVERLAP)
            refreshPlans()
        }
        // NotOpen sets its notice directly and also clears hiddenByServer, instead of going
        // through updateError.
        NotOpen -> uiState.update { it.copy(processing = false, notice = PaymentStatus.NOT_OPEN, hiddenByServer = false) }
        ResumePending -> {
            uiState.update { it.copy(processing = false) }
            resumePendingInvoice()
        }
        Offline -> updateError(PaymentStatus.OFFLINE)
        RateLimited -> updateError(PaymentStatus.RATE_LIMITED)
        Failed -> updateError(PaymentStatus.FAILED)
        RetryLater -> {
            // Plans are refreshed before the error is set here, the reverse of the AlreadyActive,
            // SoldOut and Overlap branches.
            refreshPlans()
            updateError(PaymentStatus.FAILED)
        }
        BelowMinimum -> {
            refreshPlans()
            // Reads the minimum from uiState once refreshPlans returns, matching on variant. If no
            // option matches, noticeMinUsd becomes null.
            val minimum = uiState.value.options
                .firstOrNull { it.variant == intent.option.variant }
                ?.minUsd
            uiState.update { it.copy(processing = false, notice = PaymentStatus.BELOW_MINIMUM, noticeMinUsd = minimum) }
        }
    }
}
