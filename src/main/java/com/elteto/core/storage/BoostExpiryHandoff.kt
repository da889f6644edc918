package com.elteto.core.storage

import com.elteto.core.model.BoostExpiryDeliveryState
import kotlinx.serialization.Serializable

/**
 * Handoff record for one expiry event: the source it was derived from and its
 * delivery state.
 */
@Serializable
internal data class BoostExpiryHandoff(
    val sourceKey: String,
    val state: BoostExpiryDeliveryState,
)
