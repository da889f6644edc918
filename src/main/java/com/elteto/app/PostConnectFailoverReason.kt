package com.elteto.app

/**
 * Tells a failed health check apart from a tunnel failure.
 */
internal enum class PostConnectFailoverReason {
    HealthCheckFailed,
    TunnelFailed
}
