/*
 * Tracks the one paywall currently shown and, when it closes without a purchase after a
 * traffic-exhausted context, reports one conversion attempt through createAttempt.
 * markPaywallPresented must come before completePaywall, and a new presentation replaces an
 * unfinished one along with its idempotency key.
 */
package com.elteto.app

import java.util.UUID

class GrowthLifecycleCoordinator(
    private val idempotencyKeyFactory: () -> String = { UUID.randomUUID().toString() },
    private val createAttempt: suspend (GrowthConversionAttempt) -> Unit
) {
    private var activePresentation: ActiveGrowthPaywallPresentation? = null

    fun markPaywallPresented(context: PaywallContext, trafficStateVersion: Long?) {
        activePresentation = ActiveGrowthPaywallPresentation(
            context = context,
            trafficStateVersion = trafficStateVersion,
            idempotencyKey = idempotencyKeyFactory()
        )
    }

    suspend fun completePaywall(purchaseCompleted: Boolean): Boolean {
        val presentation = activePresentation ?: return false
        // This is cleared before the checks, so a repeated completePaywall call returns false
        // instead of reporting the same attempt twice.
        activePresentation = null
        if (
            purchaseCompleted ||
            presentation.context != PaywallContext.TRAFFIC_EXHAUSTED
        ) {
            return false
        }
        createAttempt(
            GrowthConversionAttempt(
                trafficStateVersion = presentation.trafficStateVersion,
                surface = "quota_exhausted",
                idempotencyKey = presentation.idempotencyKey
            )
        )
        return true
    }
}
