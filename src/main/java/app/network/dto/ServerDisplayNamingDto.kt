/*
 * Serializable naming data whose five fields are all optional and null by default, with
 * index_kind, short_name and full_name mapped to camelCase properties.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ServerDisplayNamingDto(
    val prefix: String? = null,
    val index: Int? = null,
    @SerialName("index_kind") val indexKind: String? = null,
    @SerialName("short_name") val shortName: String? = null,
    @SerialName("full_name") val fullName: String? = null
) {
    companion object
}
