package app.session2

import app.proxy.nodes.ConnectConfig
import kotlinx.coroutines.CoroutineScope

/**
 * Marks the direct checkout as processing, fetches the payment result, runs the
 * follow-up step and publishes PAID_CONFIRMED or PROCESSING.
 */
internal class PaymentStatusJob(
    private val owner: ConnectConfig,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val running = owner.accountState
        // processing is set before the fetch so the in-flight state is visible while waiting.
        running.value = running.value.copy(
            directCheckout = running.value.directCheckout.copy(processing = true),
        )
        val result = (owner.dependencies as Dependencies).directPayment.backoffRetry.fetchWithTimeout()
        // pending is cleared and the follow-up step runs whatever the result.
        owner.pending = false
        owner.growthChallenge()
        // Any result other than PaidConfirmed, including a timeout, is published as PROCESSING.
        ConnectConfig.publishCheckoutErrorCode(
            owner,
            if (result is PaidConfirmed) CheckoutErrorCode.PAID_CONFIRMED else CheckoutErrorCode.PROCESSING,
        )
    }
}
