/*
 * Maps connection errors to ConnectFailure values by checking keywords in lowercased error text,
 * HTTP status codes and exception types in a fixed order. classifyError is the shared first pass
 * and returns null when nothing matches; classifyServerConfigError then falls back to exception
 * type. In every method the first matching check wins, so reordering checks changes results.
 */
package app.update

import app.model.DisconnectClassification
import app.network.ConfigTimeoutException
import app.network.dto.ApiErrorException
import app.session2.ConnectFailure
import java.io.IOException

internal object ErrorClassifier {
    /**
     * Joins the API message, the API error code and the throwable message, one per line, so a
     * keyword in any of them matches. For a throwable that is not an ApiErrorException, only its
     * own message is searched and the status checks cannot match.
     */
    fun classifyError(throwable: Throwable): ConnectFailure? {
        val apiError = throwable as? ApiErrorException
        val text = StringBuilder()
        text.append(apiError?.message.orEmpty())
        text.append('\n')
        text.append(apiError?.errorCode.orEmpty())
        text.append('\n')
        text.append(throwable.message.orEmpty())
        val msg = text.toString().lowercase()
        if (msg.contains("traffic_exceeded", ignoreCase = false)) { return ConnectFailure.TrafficExceeded }
        if (msg.contains("device_limit_exceeded", ignoreCase = false)) { return ConnectFailure.DeviceLimitExceeded }
        // Keyword checks run before status checks, so a 404 whose text contains traffic_exceeded
        // gives TrafficExceeded, not NodeUnavailable. A 403 without the upgrade phrase falls
        // through to null.
        if (apiError?.statusCode == 404) { return ConnectFailure.NodeUnavailable }
        if (apiError?.statusCode == 403 && msg.contains("upgrade required", ignoreCase = false)) { return ConnectFailure.HigherPlanRequired }
        return null
    }

    fun classifyServerConfigError(throwable: Throwable): ConnectFailure {
        classifyError(throwable)?.let { return it }
        // Exception type decides only when classifyError returns null; ConfigTimeoutException is
        // tested before IOException, and the first matching type wins.
        return when (throwable) {
            is ConfigTimeoutException -> ConnectFailure.ServerConfigTimeout
            is IOException -> ConnectFailure.ServerConfigUnavailable
            else -> ConnectFailure.ServerConfigFailed
        }
    }

    fun classifyConfigMessage(message: String?): ConnectFailure {
        // A null message becomes empty and ends as ServerConfigFailed; timeout phrases are checked
        // before connection phrases, so "failed to connect: timed out" gives ServerConfigTimeout.
        val msg = message.orEmpty().lowercase()
        if (msg.contains("traffic_exceeded", ignoreCase = false)) { return ConnectFailure.TrafficExceeded }
        if (msg.contains("device_limit_exceeded", ignoreCase = false)) { return ConnectFailure.DeviceLimitExceeded }
        if (msg.contains("incomplete node config", ignoreCase = false)) { return ConnectFailure.ServerConfigIncomplete }
        if (msg.contains("timeout", ignoreCase = false) || msg.contains("timed out", ignoreCase = false)) { return ConnectFailure.ServerConfigTimeout }
        if (msg.contains("unable to resolve host", ignoreCase = false) || msg.contains("failed to connect", ignoreCase = false) || msg.contains("connection refused", ignoreCase = false)) { return ConnectFailure.ServerConfigUnavailable }
        return ConnectFailure.ServerConfigFailed
    }

    fun classifyTunnelFailure(reason: String, classification: DisconnectClassification): ConnectFailure {
        val msg = reason.lowercase()
        when (classification) {
            DisconnectClassification.PlanExpired,
            DisconnectClassification.UnsupportedProtected -> return ConnectFailure.Unknown
            DisconnectClassification.TrafficExceeded -> return ConnectFailure.TrafficExceeded
            DisconnectClassification.DeviceLimitExceeded -> return ConnectFailure.DeviceLimitExceeded
            DisconnectClassification.NoInternet,
            DisconnectClassification.Transient -> return ConnectFailure.TunnelTransientFailed
            // Only this branch reads reason: "permission" anywhere in it gives
            // VpnPermissionRequired, and anything else gives TunnelConfigurationFailed.
            DisconnectClassification.Unknown -> {
                if (msg.contains("permission", ignoreCase = false)) { return ConnectFailure.VpnPermissionRequired }
                return ConnectFailure.TunnelConfigurationFailed
            }
        }
    }
}
