/*
 * Models the JSON reply of a RevenueCat bind call as a kotlinx.serialization data class with sync,
 * entitlement, plan and device-limit fields.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a key absent from the JSON decodes to null;
 * planExpiresAt stays an unparsed string.
 */
@Serializable
data class RevenueCatBindResponseDto(
    val status: String? = null,
    val synced: Boolean? = null,
    @SerialName("revenuecat_id") val revenueCatId: String? = null,
    @SerialName("active_entitlement") val activeEntitlement: Boolean? = null,
    @SerialName("plan_name") val planName: String? = null,
    @SerialName("plan_expires_at") val planExpiresAt: String? = null,
    @SerialName("device_limit") val deviceLimit: Int? = null,
    @SerialName("product_identifier") val productIdentifier: String? = null,
)
