/*
 * Contract for paywall store work: loading the paywall, buying a package by id with an Activity,
 * restoring purchases, and refreshing entitlement state, where the refresh may return null.
 */
package com.elteto.core.data

import android.app.Activity

import com.elteto.core.model.PaywallLoadResult
import com.elteto.core.model.PaywallPurchaseResult
import com.elteto.core.model.PaywallRestoreResult
import com.elteto.core.model.StoreEntitlementSnapshot

interface PaywallRepository {
    suspend fun loadPaywall(): PaywallLoadResult

    suspend fun purchase(
        activity: Activity,
        packageId: String
    ): PaywallPurchaseResult

    suspend fun restorePurchases(): PaywallRestoreResult

    suspend fun refreshEntitlementState(): StoreEntitlementSnapshot?
}
