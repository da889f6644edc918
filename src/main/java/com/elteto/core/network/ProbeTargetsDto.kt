package com.elteto.core.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Probe targets grouped by category. Each category is kept as an open
 * [JsonObject]; every one of them is optional and defaults to null.
 */
@Serializable
data class ProbeTargetsDto(
    val tcp: JsonObject? = null,
    val udp: JsonObject? = null,
    val quic: JsonObject? = null,
    val dns: JsonObject? = null,
)
