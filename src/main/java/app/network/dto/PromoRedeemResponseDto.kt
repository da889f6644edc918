/*
 * Plugin serialization makes message required, while promo, grant and entitlement default to null
 * when absent.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PromoRedeemResponseDto(
    val message: String,
    val promo: PromoGrantDto? = null,
    val grant: PromoGrantDto? = null,
    val entitlement: EntitlementSnapshotDto? = null,
)
