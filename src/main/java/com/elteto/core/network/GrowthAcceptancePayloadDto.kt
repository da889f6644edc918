/*
 * Serializable payload with a schema version, run id, platform, backend SHA, expiry string and
 * alias list; SerialName maps the snake_case JSON keys.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class GrowthAcceptancePayloadDto(
    @SerialName("schema_version") val schemaVersion: Int,
    @SerialName("run_id") val runId: String,
    val platform: String,
    @SerialName("backend_sha") val backendSha: String,
    @SerialName("expires_at") val expiresAt: String,
    val aliases: List<GrowthAcceptanceAliasDto>,
)
