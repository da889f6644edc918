/*
 * Maps connection failures to a ConnectionFailureReason, mostly by substring tests on lowercased
 * error text in a fixed order. reasonForBackendFailure may return null. Node config failures reuse
 * it and then fall back on the exception type. Provisioning failures are judged from a message
 * string alone, and VPN disconnects map by their classification. Earlier checks win, so text that
 * contains both traffic_exceeded and device_limit_exceeded gives TrafficExceeded.
 */
package com.elteto.app

import com.elteto.core.model.VpnDisconnectClassification
import com.elteto.core.network.BackendApiException
import kotlinx.coroutines.TimeoutCancellationException
import java.io.IOException

internal object ConnectionFailurePolicy {
    fun reasonForBackendFailure(throwable: Throwable): ConnectionFailureReason? {
        val backendFailure = throwable as? BackendApiException
        // Joins the backend error code, raw body and exception message with newlines, then
        // lowercases them so one substring test covers all three. Null parts are dropped, so a
        // non-backend throwable contributes only its message.
        val messages = listOfNotNull(
            backendFailure?.error,
            backendFailure?.rawBody,
            throwable.message,
        ).joinToString(separator = "\n").lowercase()
        return when {
            "traffic_exceeded" in messages -> ConnectionFailureReason.TrafficExceeded
            "device_limit_exceeded" in messages -> ConnectionFailureReason.DeviceLimitExceeded
            // Status codes are checked after the text. A 404 whose body says traffic_exceeded
            // still yields TrafficExceeded, and a 403 without "upgrade required" in the text
            // returns null.
            backendFailure?.statusCode == 404 -> ConnectionFailureReason.NodeUnavailable
            backendFailure?.statusCode == 403 && "upgrade required" in messages -> ConnectionFailureReason.HigherPlanRequired
            else -> null
        }
    }

    fun reasonForNodeConfigRequestFailure(throwable: Throwable): ConnectionFailureReason {
        // A recognized backend reason wins; otherwise a coroutine timeout, an IOException, then
        // anything else.
        reasonForBackendFailure(throwable)?.let { return it }
        return when (throwable) {
            is TimeoutCancellationException -> ConnectionFailureReason.ServerConfigTimeout
            is IOException -> ConnectionFailureReason.ServerConfigUnavailable
            else -> ConnectionFailureReason.ServerConfigFailed
        }
    }

    fun reasonForProvisioningFailure(message: String?): ConnectionFailureReason {
        // A null message becomes empty and falls through to ServerConfigFailed.
        val lower = message.orEmpty().lowercase()
        return when {
            "traffic_exceeded" in lower -> ConnectionFailureReason.TrafficExceeded
            "device_limit_exceeded" in lower -> ConnectionFailureReason.DeviceLimitExceeded
            "incomplete node config" in lower -> ConnectionFailureReason.ServerConfigIncomplete
            "timeout" in lower || "timed out" in lower -> ConnectionFailureReason.ServerConfigTimeout
            "unable to resolve host" in lower || "failed to connect" in lower || "connection refused" in lower ->
                ConnectionFailureReason.ServerConfigUnavailable
            else -> ConnectionFailureReason.ServerConfigFailed
        }
    }

    fun reasonForVpnFailure(
        classification: VpnDisconnectClassification,
        reason: String,
    ): ConnectionFailureReason {
        val normalizedReason = reason.lowercase()
        return when (classification) {
            VpnDisconnectClassification.TRAFFIC_EXHAUSTION -> ConnectionFailureReason.TrafficExceeded
            VpnDisconnectClassification.DEVICE_LIMIT_FORCED_STOP -> ConnectionFailureReason.DeviceLimitExceeded
            VpnDisconnectClassification.CONFIGURATION_FAILURE -> {
                if ("permission" in normalizedReason) {
                    ConnectionFailureReason.VpnPermissionRequired
                } else {
                    ConnectionFailureReason.TunnelConfigurationFailed
                }
            }
            VpnDisconnectClassification.TRANSIENT_FAILURE,
            VpnDisconnectClassification.UNKNOWN,
            -> ConnectionFailureReason.TunnelTransientFailed
            VpnDisconnectClassification.USER_INITIATED -> ConnectionFailureReason.Unknown
        }
    }
}
