/*
 * Every field defaults to null, so partial objects decode; region_id and country_code use
 * snake_case keys, while estimatedReadySeconds keeps its camelCase key.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DedicatedRegionDto(
    @SerialName("region_id") val regionId: String? = null,
    val name: String? = null,
    @SerialName("country_code") val countryCode: String? = null,
    val recommended: Boolean? = null,
    val available: Boolean? = null,
    @SerialName("estimatedReadySeconds") val estimatedReadySeconds: Int? = null,
)
