package com.elteto.app

import com.elteto.core.model.PaywallPurchaseOutcome

/**
 * Having no else branch means a new PaywallContext entry must get a trigger here.
 */
internal fun PaywallContext.funnelTrigger(): String = when (this) {
    PaywallContext.DEFAULT -> "manual"
    PaywallContext.HEAVY_TRAFFIC -> "heavy_traffic"
    PaywallContext.TRAFFIC_EXHAUSTED -> "traffic_exhausted"
    PaywallContext.PROMO_EXPIRED -> "promo_expired"
    PaywallContext.ONBOARDING -> "onboarding"
    PaywallContext.BOOST_EXPIRED -> "boost_expired"
}

/**
 * Cancelled and pending win over entitled, so an already-entitled user who cancels reports
 * "cancelled".
 */
internal fun funnelPurchaseResult(
    outcome: PaywallPurchaseOutcome,
    entitled: Boolean,
): String = when {
    outcome == PaywallPurchaseOutcome.CANCELLED -> "cancelled"
    outcome == PaywallPurchaseOutcome.PENDING -> "pending"
    entitled -> "purchased"
    else -> "not_activated"
}
