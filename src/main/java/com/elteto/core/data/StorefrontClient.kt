/*
 * Store-facing contract for paywalls: configure the client, load offerings, sync or refresh
 * entitlement snapshots, buy a package from an Activity, restore purchases and log out.
 */
package com.elteto.core.data

import android.app.Activity
import com.elteto.core.model.PaywallOffering
import com.elteto.core.model.PaywallPurchaseResult
import com.elteto.core.model.PaywallRestoreResult
import com.elteto.core.model.StoreEntitlementSnapshot
import com.elteto.core.model.StorefrontConfigurationState

interface StorefrontClient {
    /**
     * appUserId defaults to null, so the client can be configured without an identity.
     */
    suspend fun ensureConfigured(appUserId: String? = null): StorefrontConfigurationState
    suspend fun fetchOfferings(): PaywallOffering?
    suspend fun syncIdentity(appUserId: String): StoreEntitlementSnapshot
    suspend fun refreshEntitlement(): StoreEntitlementSnapshot
    suspend fun purchase(
        activity: Activity,
        packageId: String
    ): PaywallPurchaseResult
    suspend fun restorePurchases(): PaywallRestoreResult
    /**
     * The default body does nothing, so implementations need not override it.
     */
    suspend fun logOut() = Unit
}
