/*
 * Builds a suspend action that configures the purchases SDK only while the owner is not yet
 * active, then returns READY.
 */
package app.session2

import app.model.BillingState
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import kotlinx.coroutines.CoroutineScope

/**
 * Configures RevenueCat once for [owner], logging in as [appUserId] when one is given.
 */
internal fun configurePurchasesAction(
    owner: SubscriptionManager,
    appUserId: String?
): suspend CoroutineScope.() -> BillingState = {
    if (!owner.active) {
        val config = PurchasesConfiguration
            .Builder(owner.appContext, "")
            .apply {
                val uid = appUserId
                if (!uid.isNullOrBlank()) {
                    appUserID(uid)
                }
            }
            .build()

        Purchases.configure(config)
        // The flag is set only after configure returns, so if configure throws, the owner stays
        // inactive and a later run tries again.
        owner.active = true
    }
    BillingState.READY
}
