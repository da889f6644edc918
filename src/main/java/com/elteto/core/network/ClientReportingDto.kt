/*
 * Carries client reporting settings decoded from snake_case JSON keys, and any absent key leaves
 * its field null.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Raw JsonElement fields accept any JSON value type and leave its interpretation to callers.
 */
@Serializable
data class ClientReportingDto(
    @SerialName("analytics_sample") val analyticsSample: Map<String, JsonElement>? = null,
    @SerialName("error_sample_rate") val errorSampleRate: JsonElement? = null,
    @SerialName("policy_version") val policyVersion: JsonElement? = null,
    @SerialName("analytics_uid") val analyticsUid: String? = null,
)
