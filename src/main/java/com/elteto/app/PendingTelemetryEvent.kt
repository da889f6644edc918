package com.elteto.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Properties hold JsonElement, so each value keeps its JSON type when serialized.
 */
@Serializable
internal data class PendingTelemetryEvent(
    val event: String,
    val properties: Map<String, JsonElement>,
    /**
     * The event's sequence number from TelemetryStore.nextSequence. It is stored under the key "q",
     * so queued events written before keep decoding.
     */
    @SerialName("q")
    val sequence: Long
)
