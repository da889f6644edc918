package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Capability flags reported by the server; each flag is optional.
 */
@Serializable
data class ServerCapabilitiesDto(
    @SerialName("full_routing") val fullRouting: Boolean? = null,
    @SerialName("udp_proxy") val udpProxy: Boolean? = null,
    @SerialName("quic_proxy") val quicProxy: Boolean? = null,
)
