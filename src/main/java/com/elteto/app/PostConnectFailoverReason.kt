package com.elteto.app

/**
 * File-private; tells a failed health check apart from a tunnel failure.
 */
private enum class PostConnectFailoverReason {
    HealthCheckFailed,
    TunnelFailed
}
