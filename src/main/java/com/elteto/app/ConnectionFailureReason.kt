/*
 * Thirteen failure reasons; ConnectionFailurePolicy maps backend errors, provisioning messages and
 * VPN disconnect classes onto them.
 */
package com.elteto.app

internal enum class ConnectionFailureReason {
    TrafficExceeded,
    DeviceLimitExceeded,
    VpnPermissionRequired,
    ServerConfigTimeout,
    ServerConfigUnavailable,
    ServerConfigIncomplete,
    ServerConfigFailed,
    HigherPlanRequired,
    NodeUnavailable,
    TunnelUnreachable,
    TunnelConfigurationFailed,
    TunnelTransientFailed,
    Unknown,
}
