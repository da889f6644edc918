/*
 * Request body with required eventId, nodeId and failureStage; outcome defaults to failed, but
 * @Required still demands its key when decoding.
 */
package app.network.dto

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable

@Serializable
data class SharedNodeObservationRequest(
    val eventId: String,
    val connectionId: String? = null,
    val nodeId: String,
    val configFingerprint: String? = null,
    val deviceId: String? = null,
    @Required val outcome: String = "failed",
    val failureStage: String,
    val phase: String? = null,
    val occurredAt: String? = null
)
