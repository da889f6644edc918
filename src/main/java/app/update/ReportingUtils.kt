/*
 * Derives reporting values from connection data: a telemetry phase and failure class for a
 * ConnectFailure, and a tier label for a GroupedServer. Both are pure lookups with no shared
 * state.
 */
package app.update

import app.model.GroupedServer
import app.session2.ConnectFailure

/**
 * The branches compare with == instead of using a when subject, so the compiler does not check
 * coverage. A null failure reports the same as Unknown. Any ConnectFailure value not listed
 * reaches the else and throws IllegalStateException, so a new value needs a branch here before it
 * can be reported.
 */
internal val ConnectFailure?.failureReport: app.session2.ConnectFailureTelemetry
    get() = when { this == ConnectFailure.ServerConfigUnavailable || this == ConnectFailure.ServerConfigTimeout -> app.session2.ConnectFailureTelemetry(
            phase = "config",
            failureClass = "config_net"
        )
        this == ConnectFailure.ServerConfigFailed || this == ConnectFailure.ServerConfigIncomplete -> app.session2.ConnectFailureTelemetry(
            phase = "config",
            failureClass = "other"
        )
        this == ConnectFailure.HigherPlanRequired -> app.session2.ConnectFailureTelemetry(
            phase = "config",
            failureClass = "config_403"
        )
        this == ConnectFailure.NodeUnavailable -> app.session2.ConnectFailureTelemetry(phase = "config", failureClass = "config_404")
        this == ConnectFailure.DeviceLimitExceeded -> app.session2.ConnectFailureTelemetry(
            phase = "config",
            failureClass = "device_limit"
        )
        this == ConnectFailure.TrafficExceeded -> app.session2.ConnectFailureTelemetry(
            phase = "config",
            failureClass = "traffic_exceeded"
        )
        this == ConnectFailure.ProbeFailed -> app.session2.ConnectFailureTelemetry(
            phase = "probe",
            failureClass = "probe_fail"
        )
        this == ConnectFailure.VpnPermissionRequired -> app.session2.ConnectFailureTelemetry(
            phase = "tunnel",
            failureClass = "vpn_permission_denied"
        )
        this == ConnectFailure.TunnelTransientFailed || this == ConnectFailure.TunnelConfigurationFailed -> app.session2.ConnectFailureTelemetry(
            phase = "tunnel",
            failureClass = "tunnel_start_fail"
        )
        this == null || this == ConnectFailure.Unknown -> app.session2.ConnectFailureTelemetry(
            phase = "tunnel",
            failureClass = "other"
        )
        else -> throw IllegalStateException()
    }

internal fun GroupedServer.getUserTier(): String {
    // A display category is used only after trimming and lowercasing, and only if it is 1 to 32
    // characters from a to z or underscore. For example, " Premium " gives "premium", while
    // "pro-plus" or a blank string is dropped.
    val categoryFromDisplay = display?.category?.let { category ->
        category.trim().lowercase().takeIf { normalized -> """[a-z_]{1,32}""".toRegex().matches(normalized) }
    }
    if (categoryFromDisplay != null) { return categoryFromDisplay }
    return when {
        // Without a usable category, any positive tier gives "vip", and zero or a negative tier
        // gives "free".
        tier > 0 -> "vip"
        else -> "free"
    }
}
