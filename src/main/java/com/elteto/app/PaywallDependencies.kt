package com.elteto.app

import android.app.Activity
import com.elteto.core.data.FunnelEventReporter
import com.elteto.core.data.NoOpFunnelEventReporter
import com.elteto.core.data.PaywallRepository
import com.elteto.core.data.PurchaseChannelGuard
import com.elteto.core.model.Monetization

/**
 * Everything the host needs to open the paywall.
 */
internal data class PaywallDependencies(
    val paywallRepository: PaywallRepository,
    val funnelEventReporter: FunnelEventReporter = NoOpFunnelEventReporter,
    val purchaseChannelGuard: PurchaseChannelGuard? = null,
    /**
     * Supplies the current [Monetization] snapshot; the default supplies none.
     */
    val monetization: () -> Monetization? = { null },
    /**
     * Whether the rewarded boost ad can be offered. Off by default.
     */
    val boostAdVisible: () -> Boolean = { false },
    /**
     * Starts the rewarded boost ad flow from the given activity. Does nothing by default.
     */
    val onWatchBoostAd: (Activity) -> Unit = { _ -> },
)
