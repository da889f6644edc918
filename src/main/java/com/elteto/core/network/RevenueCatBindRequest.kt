/*
 * Serializable request body carrying one user id, serialized under the name revenuecat_id.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RevenueCatBindRequest(
    @SerialName("revenuecat_id")
    val revenueCatAppUserId: String,
)
