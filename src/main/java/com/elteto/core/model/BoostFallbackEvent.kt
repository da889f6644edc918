/*
 * Serializable event record for a lease fallback, giving the lease, connection generation,
 * optional grant and fallback node, whether it succeeded, when it happened, and an optional report
 * of the connection it ended.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class BoostFallbackEvent(
    val leaseId: String,
    val connectionGeneration: Long,
    val grantId: String? = null,
    val fallbackNodeId: String? = null,
    val succeeded: Boolean,
    val atElapsedMillis: Long,
    val firstExperience: Boolean = false,
    val activationTimedOut: Boolean = false,
    val endedConnection: PendingTrafficDisconnectReport? = null,
    val deliveryState: BoostExpiryDeliveryState? = null
)
