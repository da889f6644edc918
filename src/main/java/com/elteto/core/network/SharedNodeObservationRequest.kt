/*
 * Serializable request body whose Kotlin property names map to snake_case JSON keys through
 * SerialName, while outcome and phase keep their own names.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * eventId, nodeId, outcome and failureStage have no default and must always be given; the other
 * fields default to null and may be left out.
 */
@Serializable
data class SharedNodeObservationRequest(
  @SerialName("event_id") val eventId: String,
  @SerialName("connection_id") val connectionId: String? = null,
  @SerialName("node_id") val nodeId: String,
  @SerialName("config_fingerprint") val configFingerprint: String? = null,
  @SerialName("device_id") val deviceId: String? = null,
  val outcome: String,
  @SerialName("failure_stage") val failureStage: String,
  val phase: String? = null,
  @SerialName("occurred_at") val occurredAt: String? = null,
)
