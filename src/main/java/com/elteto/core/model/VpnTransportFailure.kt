package com.elteto.core.model

/**
 * Classifications of transport failures that prevent the VPN from reaching its endpoint.
 */
enum class VpnTransportFailure {
    /**
     * An exhaustive when over this type must handle every entry added here.
     */
    TCP_TIMEOUT,
    REALITY_HANDSHAKE_FAILED
}
