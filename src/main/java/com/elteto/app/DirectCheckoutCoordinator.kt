package com.elteto.app

import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.isAuthoritativePaid
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/** How long to wait before retrying an immediately in-progress checkout submit. */
const val DIRECT_IN_PROGRESS_RETRY_DELAY_MILLIS = 2_000L

/**
 * Decides the next step when a direct-checkout submit is reported in progress:
 * resend after a short wait the first time for a key, reconcile otherwise.
 */
internal fun directCheckoutInProgressAction(firstForKey: Boolean): DirectInProgressAction =
    if (firstForKey) DirectInProgressAction.RESEND_AFTER_SHORT_WAIT else DirectInProgressAction.RECONCILE

/**
 * Runs one refresh call, returning null if it fails. Cancellation is
 * rethrown.
 */
internal suspend fun <T> runRefresh(block: suspend () -> T?): T? = try {
    block()
} catch (e: CancellationException) {
    // Rethrown so that cancelling the coroutine stops it instead of being turned into a null
    // refresh.
    throw e
} catch (e: Throwable) {
    // Any other failure looks the same as a block that returned null.
    null
}

internal class DirectCheckoutCoordinator(
    private val refreshGateway: DirectCheckoutRefreshGateway,
    private val delayMillis: suspend (Long) -> Unit = { delay(it) },
    private val nowMillis: () -> Long = System::currentTimeMillis,
    private val pollDelaysMillis: List<Long> =
        listOf(1_000, 1_000, 1_000, 2_000, 3_000, 8_000, 8_000, 5_000),
    private val reconciliationTimeoutMillis: Long = 30_000,
    private val singleRefreshTimeoutMillis: Long = 10_000,
) {
    // Poll delays alone add up to 29 s, so refresh time can let the 30 s limit end the loop early.
    // A timeout returns Processing, not an error.
    suspend fun reconcileAfterBrowserReturn(): DirectCheckoutReconciliation =
        withTimeoutOrNull(reconciliationTimeoutMillis) {
            reconcileWithinDeadline()
        } ?: DirectCheckoutReconciliation.Processing

    // One attempt without polling, under its own 10 s limit.
    suspend fun refreshOnce(): DirectCheckoutReconciliation =
        withTimeoutOrNull(singleRefreshTimeoutMillis) {
            val profile = refreshAuthoritativeState()
            if (profile != null && isValidPaidProfile(profile)) {
                DirectCheckoutReconciliation.PaidConfirmed(profile)
            } else {
                DirectCheckoutReconciliation.Processing
            }
        } ?: DirectCheckoutReconciliation.Processing

    private suspend fun reconcileWithinDeadline(): DirectCheckoutReconciliation {
        val initialProfile = refreshAuthoritativeState()
        if (initialProfile != null && isValidPaidProfile(initialProfile)) {
            return DirectCheckoutReconciliation.PaidConfirmed(initialProfile)
        }

        // Each delay comes before a refresh, so there are up to nine profile checks including the
        // first.
        pollDelaysMillis.forEach { delayValue ->
            delayMillis(delayValue)
            val profile = refreshAuthoritativeState()
            if (profile != null && isValidPaidProfile(profile)) {
                return DirectCheckoutReconciliation.PaidConfirmed(profile)
            }
        }

        return DirectCheckoutReconciliation.Processing
    }

    // Refreshes the profile first, then traffic state and server groups; returns the refreshed profile.
    private suspend fun refreshAuthoritativeState(): ProfileInfo? =
        runRefresh { refreshGateway.refreshProfile() }
            .also {
                // These results are dropped. Only the profile decides the outcome.
                runRefresh { refreshGateway.refreshTrafficState() }
                runRefresh { refreshGateway.refreshGroupedServers() }
            }

    // Paid status is checked against the current clock on every call.
    private fun isValidPaidProfile(profile: ProfileInfo): Boolean =
        profile.isAuthoritativePaid(nowMillis())
}
