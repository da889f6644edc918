/*
 * Serializable record of one boost fallback attempt on a lease: success flag, elapsed time, and
 * optional grant, fallback node, disconnect report and expiry delivery state.
 */
package app.model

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
    val deliveryState: BoostExpiryDeliveryState? = null,
) {
    companion object
}
