package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One entry in the grouped server list: a single endpoint (identified by
 * `group_key`) together with the `protocols` it offers.
 */
@Serializable
data class GroupedServerDto(
    val id: String,
    val name: String,
    @SerialName("name_i18n") val nameI18n: Map<String, String>? = null,
    val country: String,
    val city: String,
    val host: String,
    val status: String,
    val tier: Int = 0,
    @SerialName("traffic_rate") val trafficRate: Double? = null,
    val locked: Boolean? = null,
    @SerialName("locked_reason") val lockedReason: String? = null,
    val recommended: Boolean? = null,
    @SerialName("group_key") val groupKey: String? = null,
    val quality: ServerQualityDto? = null,
    val capabilities: ServerCapabilitiesDto? = null,
    val display: ServerDisplayDto? = null,
    val protocols: List<ServerProtocolEntryDto> = emptyList(),
)
