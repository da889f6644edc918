@file:JvmName("RawJsonCarrierKt")

package com.elteto.core.network

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

/**
 * Decode [text] into [T] using [kotlinx.serialization.json.Json], and capture
 * the parsed JsonElement onto [RawJsonCarrier.rawJson] when [T] is a carrier.
 *
 * Composes a single JSON parse: the carrier extraction reads from the parsed
 * element directly.
 */
fun <T> Json.decodeCapturingRaw(serializer: KSerializer<T>, text: String): T {
    // One parse yields a single element tree that serves both the typed decode and rawJson.
    val element: JsonElement = parseToJsonElement(text)
    val decoded: T = decodeFromJsonElement(serializer, element)
    if (decoded is RawJsonCarrier) {
        // A top-level array or primitive leaves rawJson null instead of throwing.
        decoded.rawJson = element as? JsonObject
    }
    return decoded
}

/**
 * Reified T resolves the serializer at the call site.
 */
inline fun <reified T> Json.decodeFromStringCapturingRaw(text: String): T =
    decodeCapturingRawInternal(serializer<T>(), text)

/** Non-inline entry point used by [decodeFromStringCapturingRaw]. */
fun <T> Json.decodeCapturingRawInternal(serializer: KSerializer<T>, text: String): T =
    decodeCapturingRaw(serializer, text)
