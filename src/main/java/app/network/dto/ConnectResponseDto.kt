/*
 * Holds a connect reply; every field defaults to null, so a reply missing any key still decodes,
 * and three keys use snake_case wire names.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConnectResponseDto(
    val status: String? = null,
    val message: String? = null,
    @SerialName("connection_id") val connectionId: String? = null,
    @SerialName("quality_probe") val qualityProbe: SharedNodeQualityProbeDto? = null,
    @SerialName("boost_lease") val boostLease: BoostLeaseDto? = null,
) {
    companion object
}
