/*
 * Logs the shared RevenueCat Purchases instance in and out, running both calls one at a time
 * through one mutex on the main dispatcher. It turns the returned customer info into an
 * entitlement snapshot.
 */
package app.session2

import android.content.Context
import app.model.StoreEntitlementSnapshot
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.awaitLogIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Manages RevenueCat SDK interactions.
 * Owns a reference to [appContext] — safe as an Application-scoped singleton.
 */
class SubscriptionManager(context: Context) {
    @Volatile var active = false
    private val appContext = context.applicationContext
    private val mutex = Mutex()

    suspend fun syncAccess() {
        // syncAccess does nothing until active is set true; loadStatus does not check this flag.
        if (!active) return
        mutex.withLock {
            // Main.immediate runs the SDK call without a dispatch when already on the main thread.
            withContext(Dispatchers.Main.immediate) {
                Purchases.sharedInstance.logOut()
            }
        }
    }

    suspend fun loadStatus(userId: String): StoreEntitlementSnapshot = mutex.withLock {
        withContext(Dispatchers.Main.immediate) {
            Purchases.sharedInstance.awaitLogIn(userId).customerInfo.toStatus()
        }
    }

    private fun CustomerInfo.toStatus(): StoreEntitlementSnapshot {
        // Prefers the active entitlement keyed pro, else any active one; with none, the snapshot
        // reports pro and inactive.
        val entitlement = entitlements.active["pro"] ?: entitlements.active.values.firstOrNull()
        val appUserId = runCatching { Purchases.sharedInstance.appUserID }.getOrNull()
        return StoreEntitlementSnapshot(
            appUserId = appUserId,
            entitlementId = entitlement?.identifier ?: "pro",
            active = entitlement?.isActive == true,
            activeSubscriptions = activeSubscriptions
        )
    }
}
