/*
 * Models a decoded server-list response: servers default to an empty list, and each optional
 * section, read from its snake_case JSON key, is null when missing.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * auto_select is kept as a raw JsonElement, so callers must interpret its shape themselves.
 */
@Serializable
data class GroupedServerListResponseDto(
    val servers: List<GroupedServerDto> = emptyList(),
    @SerialName("network_access") val networkAccess: NetworkAccessDto? = null,
    @SerialName("auto_connect") val autoConnect: SharedNodeAutoConnectDto? = null,
    @SerialName("acceptance_session") val acceptanceSession: SharedNodeAcceptanceSessionDto? = null,
    @SerialName("growth_acceptance") val growthAcceptance: GrowthAcceptancePoolDto? = null,
    @SerialName("auto_select") val autoSelect: JsonElement? = null,
)
