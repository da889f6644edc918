/*
 * Suspends while Purchases.getCustomerInfo runs with a PreferenceStore listener that holds the
 * continuation and the subscription manager.
 */
package app.session2

import com.revenuecat.purchases.Purchases
import kotlinx.coroutines.suspendCancellableCoroutine

internal class FetchCustomerInfoCoroutine(
    private val subManager: SubscriptionManager
) {
    suspend fun run(): Any? = suspendCancellableCoroutine { cont ->
        Purchases.sharedInstance.getCustomerInfo(PreferenceStore(cont, subManager))
    }
}
