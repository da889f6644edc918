/*
 * A serializable delivery record; only occurredAtEpochMillis is required, and the other two have
 * defaults.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class BoostExpiryDeliveryState(
    val occurredAtEpochMillis: Long,
    val ownerFingerprint: String? = null,
    val cardPresented: Boolean = false
)
