/*
 * Wraps the callback-based RevenueCat Purchases SDK in suspend functions that return the app's
 * storefront model types. Each SDK call runs on Dispatchers.Main.immediate inside
 * suspendCancellableCoroutine, and SDK errors become IllegalStateException through asThrowable.
 * ensureConfigured has to run first, because every other call reaches the SDK through
 * Purchases.sharedInstance. syncIdentity and logOut take identityMutex, so identity changes never
 * overlap. fetchOfferings and fetchOfferingsOrThrow cache the current offering in currentOffering,
 * and purchase uses it to turn a package id into an SDK Package.
 */
package com.elteto.app

import android.app.Activity
import android.content.Context
import com.elteto.core.data.StorefrontClient
import com.elteto.core.model.PaywallOffering
import com.elteto.core.model.PaywallPackage
import com.elteto.core.model.PaywallPackageType
import com.elteto.core.model.PaywallPurchaseOutcome
import com.elteto.core.model.PaywallPurchaseResult
import com.elteto.core.model.PaywallRestoreResult
import com.elteto.core.model.StoreEntitlementSnapshot
import com.elteto.core.model.StorefrontConfigurationState
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PackageType
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.LogInCallback
import com.revenuecat.purchases.interfaces.PurchaseCallback
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback
import com.revenuecat.purchases.models.StoreTransaction
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The error's code name and message go into the exception text as "RevenueCat <code name>:
 * <message>", which keeps callers free of SDK error types.
 */
private fun PurchasesError.asThrowable(): Throwable =
    IllegalStateException("RevenueCat ${code.name}: $message")

/**
 * entitlementId names the entitlement that snapshots prefer. If it is not active,
 * toEntitlementSnapshot falls back to any active entitlement.
 */
internal class RevenueCatStorefrontClient(
    context: Context,
    private val apiKey: String,
    private val entitlementId: String
) : StorefrontClient {

    // The application context is used so that the client never holds on to the context that was
    // passed in.
    private val appContext = context.applicationContext
    // Held by syncIdentity and logOut, so logIn and logOut requests are never in flight at the
    // same time.
    private val identityMutex = Mutex()

    // Read outside the main thread by ensureConfigured and logOut. It is written only inside the
    // main-thread block that configures the SDK.
    @Volatile
    private var configured = false

    // Set by fetchOfferings, which may store null, and by fetchOfferingsOrThrow, which stores only
    // a non-null offering. Read by resolvePackage.
    @Volatile
    private var currentOffering: Offering? = null

    // A blank API key returns MISSING_API_KEY without touching the SDK. Once configured, the
    // method returns READY right away, so an appUserId passed on a later call is ignored here and
    // has to go through syncIdentity.
    override suspend fun ensureConfigured(appUserId: String?): StorefrontConfigurationState {
        if (apiKey.isBlank()) {
            return StorefrontConfigurationState.MISSING_API_KEY
        }
        if (configured) {
            return StorefrontConfigurationState.READY
        }

        withContext(Dispatchers.Main.immediate) {
            // This check runs again on the main thread because two callers can both pass the
            // unlocked check. Their blocks run one after the other on the single main thread with
            // no suspension point, so only the first one calls Purchases.configure.
            if (!configured) {
                val builder = PurchasesConfiguration.Builder(appContext, apiKey)
                // For a null or blank id, appUserID is not set on the builder, and the SDK chooses
                // the user id itself.
                if (!appUserId.isNullOrBlank()) {
                    builder.appUserID(appUserId)
                }
                Purchases.configure(builder.build())
                configured = true
            }
        }
        return StorefrontConfigurationState.READY
    }

    // If the SDK already uses appUserId, this only refreshes customer info. Otherwise it calls
    // logIn and builds the snapshot from the CustomerInfo that logIn returns. The created flag is
    // not used. Errors are rethrown as IllegalStateException.
    override suspend fun syncIdentity(appUserId: String): StoreEntitlementSnapshot {
        return identityMutex.withLock {
            withContext(Dispatchers.Main.immediate) {
                // Any failure to read the current id becomes null. Null never equals appUserId, so
                // that case takes the logIn path.
                val existingId = runCatching { Purchases.sharedInstance.appUserID }.getOrNull()
                if (existingId == appUserId) {
                    refreshEntitlement()
                } else {
                    suspendCancellableCoroutine { continuation ->
                        Purchases.sharedInstance.logIn(
                            appUserId,
                            object : LogInCallback {
                                override fun onReceived(customerInfo: CustomerInfo, created: Boolean) {
                                    // The isActive guard skips resuming after cancellation or
                                    // after an earlier resume, because resuming a continuation
                                    // twice throws.
                                    if (continuation.isActive) {
                                        continuation.resume(customerInfo.toEntitlementSnapshot())
                                    }
                                }

                                override fun onError(error: PurchasesError) {
                                    if (continuation.isActive) {
                                        continuation.resumeWithException(error.asThrowable())
                                    }
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    // Reads the current customer info and turns it into a snapshot through toEntitlementSnapshot.
    // An SDK error is thrown instead of returned.
    override suspend fun refreshEntitlement(): StoreEntitlementSnapshot {
        return withContext(Dispatchers.Main.immediate) {
            suspendCancellableCoroutine { continuation ->
                Purchases.sharedInstance.getCustomerInfo(
                    object : ReceiveCustomerInfoCallback {
                        override fun onReceived(customerInfo: CustomerInfo) {
                            if (continuation.isActive) {
                                continuation.resume(customerInfo.toEntitlementSnapshot())
                            }
                        }

                        override fun onError(error: PurchasesError) {
                            if (continuation.isActive) {
                                continuation.resumeWithException(error.asThrowable())
                            }
                        }
                    }
                )
            }
        }
    }

    // Returns null when the SDK has no current offering. That null is also cached, so the next
    // purchase calls fetchOfferingsOrThrow before it resolves its package.
    override suspend fun fetchOfferings(): PaywallOffering? {
        return withContext(Dispatchers.Main.immediate) {
            val offering = suspendCancellableCoroutine { continuation ->
                Purchases.sharedInstance.getOfferings(
                    object : ReceiveOfferingsCallback {
                        override fun onReceived(offerings: Offerings) {
                            if (continuation.isActive) {
                                continuation.resume(offerings.current)
                            }
                        }

                        override fun onError(error: PurchasesError) {
                            if (continuation.isActive) {
                                continuation.resumeWithException(error.asThrowable())
                            }
                        }
                    }
                )
            }
            // Caching the SDK offering lets purchase map the packageId it gets back to a Package
            // without another network request.
            currentOffering = offering
            offering?.toPaywallOffering()
        }
    }

    // The package is resolved before the store flow opens, so an unknown packageId throws without
    // starting a purchase. If the purchase completes, the result is PURCHASED or PENDING with a
    // fresh entitlement snapshot. If the user cancels, the result is CANCELLED. Any other SDK
    // error is thrown.
    override suspend fun purchase(
        activity: Activity,
        packageId: String
    ): PaywallPurchaseResult {
        return withContext(Dispatchers.Main.immediate) {
            // resolvePackage can call fetchOfferingsOrThrow, whose withContext targets the same
            // dispatcher that is already running here.
            val targetPackage = resolvePackage(packageId)
            suspendCancellableCoroutine { continuation ->
                Purchases.sharedInstance.purchasePackage(
                    activity,
                    targetPackage,
                    object : PurchaseCallback {
                        override fun onCompleted(storeTransaction: StoreTransaction, customerInfo: CustomerInfo) {
                            if (continuation.isActive) {
                                continuation.resume(
                                    storeTransaction.toPaywallPurchaseResult(
                                        fallbackPackage = targetPackage,
                                        entitlementSnapshot = customerInfo.toEntitlementSnapshot()
                                    )
                                )
                            }
                        }

                        override fun onError(error: PurchasesError, userCancelled: Boolean) {
                            if (!continuation.isActive) {
                                return
                            }
                            // A user cancellation is returned as a normal result, not an
                            // exception. No entitlement snapshot is passed along with it.
                            if (userCancelled) {
                                continuation.resume(
                                    PaywallPurchaseResult(
                                        outcome = PaywallPurchaseOutcome.CANCELLED,
                                        packageId = targetPackage.identifier,
                                        productId = targetPackage.product.id
                                    )
                                )
                            } else {
                                continuation.resumeWithException(error.asThrowable())
                            }
                        }
                    }
                )
            }
        }
    }

    // If the SDK was never configured, this returns before touching Purchases.sharedInstance.
    // Otherwise it waits for identityMutex, so it cannot interleave with syncIdentity.
    override suspend fun logOut() {
        if (!configured) {
            return
        }
        identityMutex.withLock {
            logOutLocked()
        }
    }

    // Callers must hold identityMutex. The SDK is asked to log out only when the shared instance
    // can be read and the current user is not anonymous.
    private suspend fun logOutLocked() {
        withContext(Dispatchers.Main.immediate) {
            val purchases = runCatching { Purchases.sharedInstance }.getOrNull() ?: return@withContext
            if (purchases.isAnonymous) {
                return@withContext
            }
            suspendCancellableCoroutine { continuation ->
                purchases.logOut(object : ReceiveCustomerInfoCallback {
                    override fun onReceived(customerInfo: CustomerInfo) {
                        if (continuation.isActive) {
                            continuation.resume(Unit)
                        }
                    }

                    // A failed logout is not reported to the caller.
                    override fun onError(error: PurchasesError) {
                        if (continuation.isActive) {
                            continuation.resume(Unit)
                        }
                    }
                })
            }
        }
    }

    // restored mirrors snapshot.isEntitled. It is true whenever any entitlement is active after
    // the restore, including one that was already active before it.
    override suspend fun restorePurchases(): PaywallRestoreResult {
        return withContext(Dispatchers.Main.immediate) {
            suspendCancellableCoroutine { continuation ->
                Purchases.sharedInstance.restorePurchases(
                    object : ReceiveCustomerInfoCallback {
                        override fun onReceived(customerInfo: CustomerInfo) {
                            if (continuation.isActive) {
                                val snapshot = customerInfo.toEntitlementSnapshot()
                                continuation.resume(
                                    PaywallRestoreResult(
                                        restored = snapshot.isEntitled,
                                        entitlement = snapshot
                                    )
                                )
                            }
                        }

                        override fun onError(error: PurchasesError) {
                            if (continuation.isActive) {
                                continuation.resumeWithException(error.asThrowable())
                            }
                        }
                    }
                )
            }
        }
    }

    // A cached offering is used as it is and never refetched here. Ids must therefore match the
    // offering last fetched, and an unmatched id throws IllegalStateException naming the id.
    private suspend fun resolvePackage(packageId: String): Package {
        val offering = currentOffering ?: fetchOfferingsOrThrow()
        return offering.availablePackages.firstOrNull { candidate ->
            candidate.identifier == packageId
        } ?: error("Paywall package is unavailable: $packageId")
    }

    // Unlike fetchOfferings, a missing current offering becomes an exception, and only a non-null
    // offering replaces the cache.
    private suspend fun fetchOfferingsOrThrow(): Offering {
        return withContext(Dispatchers.Main.immediate) {
            suspendCancellableCoroutine { continuation ->
                Purchases.sharedInstance.getOfferings(
                    object : ReceiveOfferingsCallback {
                        override fun onReceived(offerings: Offerings) {
                            val current = offerings.current
                            if (!continuation.isActive) {
                                return
                            }
                            if (current == null) {
                                continuation.resumeWithException(
                                    IllegalStateException("RevenueCat current offering is unavailable.")
                                )
                            } else {
                                currentOffering = current
                                continuation.resume(current)
                            }
                        }

                        override fun onError(error: PurchasesError) {
                            if (continuation.isActive) {
                                continuation.resumeWithException(error.asThrowable())
                            }
                        }
                    }
                )
            }
        }
    }

    // Builds one PaywallPackage per available package, in the SDK's order. priceText is the
    // store's formatted price string.
    private fun Offering.toPaywallOffering(): PaywallOffering {
        return PaywallOffering(
            identifier = identifier,
            packages = availablePackages.map { pkg ->
                val product = pkg.product
                PaywallPackage(
                    identifier = pkg.identifier,
                    productId = product.id,
                    title = product.title,
                    priceText = product.price.formatted,
                    packageType = pkg.packageType.toPaywallPackageType()
                )
            }
        )
    }

    // Any package type not listed here maps to CUSTOM.
    private fun PackageType.toPaywallPackageType(): PaywallPackageType {
        return when (this) {
            PackageType.WEEKLY -> PaywallPackageType.WEEKLY
            PackageType.MONTHLY -> PaywallPackageType.MONTHLY
            PackageType.THREE_MONTH -> PaywallPackageType.THREE_MONTH
            PackageType.SIX_MONTH -> PaywallPackageType.SIX_MONTH
            PackageType.ANNUAL -> PaywallPackageType.ANNUAL
            PackageType.LIFETIME -> PaywallPackageType.LIFETIME
            PackageType.CUSTOM -> PaywallPackageType.CUSTOM
            else -> PaywallPackageType.CUSTOM
        }
    }

    // Example: the active entitlements are only "pro" and entitlementId is "premium". The snapshot
    // then reports entitlementId "pro" with isEntitled true. With no active entitlements, it
    // reports the configured entitlementId with isEntitled false.
    private fun CustomerInfo.toEntitlementSnapshot(): StoreEntitlementSnapshot {
        val activeEntitlements = entitlements.active
        val entitlement = activeEntitlements[entitlementId]
            ?: activeEntitlements.values.firstOrNull()
        // The user id is read from the SDK when the snapshot is built, and becomes null if that
        // read fails.
        val appUserId = runCatching { Purchases.sharedInstance.appUserID }.getOrNull()
        return StoreEntitlementSnapshot(
            appUserId = appUserId,
            entitlementId = entitlement?.identifier ?: entitlementId,
            isEntitled = entitlement?.isActive == true,
            activeProductIds = activeSubscriptions
        )
    }

    // packageId always comes from the package that was purchased. productId prefers the
    // transaction's first product id and falls back to that package's product id.
    private fun StoreTransaction.toPaywallPurchaseResult(
        fallbackPackage: Package,
        entitlementSnapshot: StoreEntitlementSnapshot
    ): PaywallPurchaseResult {
        // The state is matched by enum name, ignoring case. Every state other than PENDING counts
        // as PURCHASED.
        val outcome = if (purchaseState.name.equals("PENDING", ignoreCase = true)) {
            PaywallPurchaseOutcome.PENDING
        } else {
            PaywallPurchaseOutcome.PURCHASED
        }
        return PaywallPurchaseResult(
            outcome = outcome,
            entitlement = entitlementSnapshot,
            packageId = fallbackPackage.identifier,
            productId = productIds.firstOrNull() ?: fallbackPackage.product.id
        )
    }

}
