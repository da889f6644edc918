/*
 * Immutable record of one timestamped observation, stored as JSON through
 * IndependentNodeObservationSerializer; withDeviceId returns a copy with only deviceId changed.
 */
package app.storage

import kotlinx.serialization.Serializable

@Serializable(with = IndependentNodeObservationSerializer::class)
internal data class IndependentNodeObservation(
    val eventId: String,
    val nodeId: String,
    val deviceId: String?,
    val failureStage: String,
    val phase: String,
    val occurredAtMillis: Long,
    val connectionId: String?
) {
    fun withDeviceId(deviceId: String?): IndependentNodeObservation =
        copy(deviceId = deviceId)
}
