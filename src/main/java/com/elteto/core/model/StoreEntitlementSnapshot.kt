/*
 * Store entitlement snapshot; every field defaults to null, false or empty.
 */
package com.elteto.core.model

data class StoreEntitlementSnapshot(
    val appUserId: String? = null,
    val entitlementId: String? = null,
    val isEntitled: Boolean = false,
    val activeProductIds: Set<String> = emptySet()
)
