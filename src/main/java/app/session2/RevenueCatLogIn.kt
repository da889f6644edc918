package app.session2

import com.revenuecat.purchases.Purchases
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Logs the RevenueCat SDK in to [userId]. When the SDK already runs under that id, the owner's
 * customer-info step runs on the main dispatcher instead of a new login.
 */
internal class RevenueCatLogIn(
        private val owner: SubscriptionManager,
        private val userId: String,
) {
    suspend fun run(): Any? {
        // A failing lookup counts as "no current id".
        val currentId = runCatching { Purchases.sharedInstance.appUserID }.getOrNull()
        // A null or failed id lookup never equals userId, so in that case a fresh logIn always
        // runs.
        if (currentId == userId) {
            return withContext(Dispatchers.Main.immediate, FetchCustomerInfoCoroutine(owner, null))
        }
        return suspendCancellableCoroutine<Any?> { cont ->
            Purchases.sharedInstance.logIn(userId, PurchasesCallback(cont, 1, owner))
        }
    }
}
