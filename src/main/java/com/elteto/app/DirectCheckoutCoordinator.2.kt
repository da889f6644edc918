package com.elteto.app

import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.isAuthoritativePaid
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

class DirectCheckoutCoordinator(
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
