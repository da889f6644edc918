/*
 * Turns the JSON bodies of three client endpoints into short key=value summaries for debug
 * logging. It returns null when debugging is off, the body is too large or unparsable, or the path
 * is not one of the three. Each branch reads a few fields and reports missing or wrongly typed
 * values as "unknown", so the output holds only fixed words, booleans and listed statuses.
 */
package com.elteto.core.network

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlin.text.Charsets

internal const val MAX_NETWORK_DIAGNOSTIC_BODY_BYTES = 16_384L

private val diagnosticJson = Json { ignoreUnknownKeys = true }

private val diagnosticGrantStatuses = setOf(
    "pending",
    "queued",
    "active",
    "expired",
    "consumed",
    "revoked"
)

internal fun networkScalarDiagnostics(
    debugEnabled: Boolean,
    encodedPath: String,
    rawBody: String,
    expectedNodeId: String?
): String? {
    // A string's char count never exceeds its UTF-8 size, so this rejects oversized bodies before
    // encoding them.
    if (!debugEnabled || rawBody.length > MAX_NETWORK_DIAGNOSTIC_BODY_BYTES) return null
    // Multibyte text can pass the char check; for example, 10,000 three-byte characters are 30,000
    // bytes.
    if (rawBody.toByteArray(Charsets.UTF_8).size > MAX_NETWORK_DIAGNOSTIC_BODY_BYTES) return null
    // A body that fails to parse, or whose root is not an object, yields null.
    val root = runCatching { diagnosticJson.parseToJsonElement(rawBody) }.getOrNull() as? JsonObject
        ?: return null
    return when (encodedPath) {
        "/api/v1/client/config" -> {
            val featureFlags = root["feature_flags"] as? JsonObject
            "Boost config disclosure enabled=${diagnosticBoolean(featureFlags?.get("boost_enabled"))}"
        }
        "/api/v1/client/boost/state" -> {
            val boost = root["boost"] as? JsonObject ?: return null
            // JSON null means no grant, while an absent key, a non-object value or an unlisted
            // status all print unknown.
            val current = when (val element = boost["current"]) {
                JsonNull -> "none"
                is JsonObject -> (element["status"] as? JsonPrimitive)
                    ?.contentOrNull
                    ?.takeIf(diagnosticGrantStatuses::contains)
                    ?: "unknown"
                else -> "unknown"
            }
            val firstExperience = (boost["first_experience"] as? JsonObject)?.get("eligible")
            "Boost state disclosure enabled=${diagnosticBoolean(boost["enabled"])} " +
                "eligible=${diagnosticBoolean(firstExperience)} current=$current"
        }
        "/api/v1/client/connect" -> {
            // A blank or missing node id suppresses the connect summary.
            val expected = expectedNodeId?.trim().orEmpty()
            if (expected.isEmpty()) return null
            val probe = root["quality_probe"]
            val probePresent = probe != null && probe != JsonNull
            // Only the probe and connection id are decoded, so other body fields play no part, and
            // any decode or mapping exception counts as false.
            val complete = probePresent && runCatching {
                diagnosticJson.decodeFromJsonElement(
                    ConnectResponseDto.serializer(),
                    JsonObject(root.filterKeys {
                        it == "quality_probe" || it == "connection_id"
                    })
                ).toDomain(expected).qualityProbe != null
            }.getOrDefault(false)
            "Connect quality disclosure quality_probe_present=$probePresent " +
                "quality_probe_complete=$complete"
        }
        else -> null
    }
}

private fun diagnosticBoolean(element: JsonElement?): String {
    val primitive = element as? JsonPrimitive ?: return "unknown"
    // A quoted "true" is reported as unknown, so only JSON boolean literals count.
    if (primitive.isString) return "unknown"
    return primitive.booleanOrNull?.toString() ?: "unknown"
}
