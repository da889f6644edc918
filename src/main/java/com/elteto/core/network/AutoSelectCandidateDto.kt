/*
 * Holds one auto-select candidate decoded from JSON, mapping snake_case keys to properties; every
 * field defaults to null, so absent keys still decode.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AutoSelectCandidateDto(
    @SerialName("node_id") val nodeId: String? = null,
    @SerialName("server_id") val serverId: String? = null,
    @SerialName("country_code") val countryCode: String? = null,
    @SerialName("display_name") val displayName: String? = null,
    val probe: AutoSelectProbeDto? = null,
)
