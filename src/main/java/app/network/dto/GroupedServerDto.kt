/*
 * Describes one server entry. id, name, country, city, host and status have no defaults and must
 * be present when decoding. tier defaults to 0, protocols to an empty list, and every other field
 * to null.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class GroupedServerDto(
    val id: String,
    val name: String,
    val nameI18n: Map<String, String>? = null,
    val country: String,
    val city: String,
    val host: String,
    val status: String,
    val tier: Int = 0,
    val trafficRate: Double? = null,
    val locked: Boolean? = null,
    val lockedReason: String? = null,
    val recommended: Boolean? = null,
    val groupKey: String? = null,
    val quality: ServerQualityDto? = null,
    val capabilities: ServerCapabilitiesDto? = null,
    val display: ServerDisplayDto? = null,
    val protocols: List<ServerProtocolEntryDto> = emptyList(),
    val alternates: List<String>? = null
)
