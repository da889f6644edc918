/*
 * Maps one candidate node's JSON object, which uses snake_case keys, onto nullable Kotlin
 * properties.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when any key is absent.
 */
@Serializable
data class SharedNodeAutoConnectCandidateDto(
    @SerialName(value = "node_id") val nodeId: String? = null,
    @SerialName(value = "country_code") val countryCode: String? = null,
    @SerialName(value = "display_index") val displayIndex: Int? = null,
    @SerialName(value = "display_name") val displayName: String? = null,
)
