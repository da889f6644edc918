/*
 * Shared-node failure stages, each carrying the lowercase snake_case string used as its wire
 * value.
 */
package com.elteto.core.model

enum class SharedNodeFailureStage(val wireValue: String) {
    TCP_TIMEOUT("tcp_timeout"),
    REALITY_HANDSHAKE_FAILED("reality_handshake_failed"),
    HTTPS_PROBE_FAILED("https_probe_failed"),
    TUNNEL_STOPPED("tunnel_stopped"),
    UNKNOWN("unknown"),
}
