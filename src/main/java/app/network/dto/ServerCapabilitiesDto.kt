package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent flags decode to null, which stays distinct from false.
 */
@Serializable
data class ServerCapabilitiesDto(
    @SerialName("full_routing") val fullRouting: Boolean? = null,
    @SerialName("udp_proxy") val udpProxy: Boolean? = null,
    @SerialName("quic_proxy") val quicProxy: Boolean? = null,
)
