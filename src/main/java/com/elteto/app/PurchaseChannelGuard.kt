package com.elteto.app

import android.util.Log
import com.elteto.core.data.PurchaseSurface

/** Reports a purchase attempt from a distribution channel that is not allowed to buy. */
internal object PurchaseChannelGuard : (PurchaseSurface) -> Unit {
    override fun invoke(surface: PurchaseSurface) {
        // Only logs and reports; the purchase is neither blocked nor interrupted here.
        Log.w(
            "EltetoPurchase",
            "purchase channel not allowed surface=${surface.wireValue} channel=${ClientIdentityConfig.identity.channel}",
        )
        // Sends the same surface and channel values as the log line.
        EltetoAnalytics.logPurchaseChannelNotAllowed(surface.wireValue, ClientIdentityConfig.identity.channel)
    }
}
