/*
 * Logs the current user out of the RevenueCat SDK and suspends until its callback reports back.
 * Success and error both resume normally, so callers cannot tell them apart.
 */
package app.session2

import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal class LogOutCoroutine {
    suspend fun run() {
        // If reading the shared instance throws, for example when the SDK is not configured, this
        // returns quietly without logging out.
        val purchases = runCatching { Purchases.sharedInstance }.getOrNull() ?: return
        val isAnonymous = purchases.isAnonymous
        if (isAnonymous) {
            return
        }

        suspendCancellableCoroutine<Unit> { cont ->
            purchases.logOut(
                object : ReceiveCustomerInfoCallback {
                    override fun onReceived(customerInfo: CustomerInfo) {
                        // The isActive check stops a resume after the waiting coroutine has been
                        // cancelled.
                        if (cont.isActive) cont.resume(Unit)
                    }

                    override fun onError(error: PurchasesError) {
                        if (cont.isActive) cont.resume(Unit)
                    }
                },
            )
        }
    }
}
