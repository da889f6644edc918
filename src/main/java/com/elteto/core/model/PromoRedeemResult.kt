/*
 * A serializable redeem response holding a message, the granted promo and an optional entitlement
 * snapshot.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PromoRedeemResult(
    val message: String,
    val promo: PromoGrant,
    val entitlement: EntitlementSnapshot? = null,
)
