/*
 * Describes one server entry for kotlinx serialization; properties with defaults may be absent
 * from input and then take those defaults.
 */
package app.model

import kotlinx.serialization.Serializable

/**
 * id, name, country, city, host and status have no defaults, so input must supply them.
 */
@Serializable
data class GroupedServer(
    val id: String,
    val name: String,
    val nameI18n: Map<String, String>? = null,
    val country: String,
    val city: String,
    val host: String,
    val status: String,
    val tier: Int = 0,
    val trafficRate: Double? = null,
    val locked: Boolean = false,
    val lockedReason: String? = null,
    val recommended: Boolean = false,
    val quality: ServerQuality? = null,
    val capabilities: ServerCapabilities? = null,
    val groupKey: String? = null,
    val display: ServerDisplay? = null,
    val protocols: List<ServerProtocolEntry> = emptyList(),
    val alternates: List<String> = emptyList(),
)
