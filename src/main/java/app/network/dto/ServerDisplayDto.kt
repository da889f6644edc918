/*
 * Groups a server's display fields: flat strings plus nested location, naming and reliability
 * objects. Every field is nullable with a null default, so partial payloads decode.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ServerDisplayDto(
    val schemaVersion: Int? = null,
    val category: String? = null,
    val infrastructure: String? = null,
    val accessLevel: String? = null,
    val sectionKey: String? = null,
    val sectionTitle: String? = null,
    val location: ServerDisplayLocationDto? = null,
    val naming: ServerDisplayNamingDto? = null,
    val reliability: ServerDisplayReliabilityDto? = null,
)
