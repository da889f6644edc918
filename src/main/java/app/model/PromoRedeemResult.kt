/*
 * Serializable result of redeeming a promo, with an optional entitlement snapshot.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class PromoRedeemResult(
    val message: String,
    val promo: PromoGrant,
    val entitlement: EntitlementSnapshot? = null
)
