package com.elteto.app

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Properties hold JsonElement, so each value keeps its JSON type when serialized.
 */
@Serializable
internal data class PendingTelemetryEvent(
    val event: String,
    val properties: Map<String, JsonElement>,
    val q: Long
)
