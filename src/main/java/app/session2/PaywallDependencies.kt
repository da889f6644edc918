/*
 * Holds the paywall's collaborators in one value; purchaseChannelGuard may be null, and two fields
 * share the MonetizationGate type.
 */
package app.session2

import app.billing.PaywallRepository
import app.analytics.EventStager
import app.auth.TaggedWrapper

data class PaywallDependencies(
    val paywallRepository: PaywallRepository,
    val funnelEventReporter: EventStager,
    val purchaseChannelGuard: TaggedWrapper?,
    val monetization: MonetizationGate,
    val boostAdVisible: MonetizationGate,
    val onWatchBoostAd: MonetizationAds
)
