/*
 * Holds a server's display metadata as a kotlinx-serialization model; every field is nullable and
 * defaults to null, so JSON with missing keys still decodes.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ServerDisplayDto(
    @SerialName("schema_version") val schemaVersion: Int? = null,
    val category: String? = null,
    val infrastructure: String? = null,
    @SerialName("access_level") val accessLevel: String? = null,
    @SerialName("section_key") val sectionKey: String? = null,
    @SerialName("section_title") val sectionTitle: String? = null,
    val location: ServerDisplayLocationDto? = null,
    val naming: ServerDisplayNamingDto? = null,
    val reliability: ServerDisplayReliabilityDto? = null
)
