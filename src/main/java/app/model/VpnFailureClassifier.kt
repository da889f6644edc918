/*
 * Sorts a VPN disconnect into a DisconnectClassification by checking, in order, a user stop flag,
 * a traffic exhaustion flag, then case-insensitive substrings of the failure reason.
 */
package app.model

object VpnFailureClassifier {

    val DEVICE_LIMIT_MARKERS = listOf(
        "device limit",
        "device_limit",
        "too many devices",
    )

    val CONFIG_ERROR_MARKERS = listOf(
        "permission revoked",
        "permission required",
        "missing vpn config",
        "failed to start vpn runtime",
        "checkconfig",
        "invalid config",
        "parse config",
        "config",
    )

    /**
     * userInitiated wins over trafficExhausted when both are true.
     */
    fun classifyFailure(
        reason: String?,
        userInitiated: Boolean,
        trafficExhausted: Boolean,
    ): DisconnectClassification = when {
        userInitiated -> DisconnectClassification.USER_INITIATED
        trafficExhausted -> DisconnectClassification.TRAFFIC_EXHAUSTION
        else -> {
            // A null or whitespace-only reason becomes blank here and counts as transient.
            val lower = reason.orEmpty().trim().lowercase()
            when {
                lower.isBlank() -> DisconnectClassification.TRANSIENT_FAILURE
                // Device-limit markers are checked before config markers, so a reason like
                // "Invalid config: too many devices" is classed as a device-limit stop.
                DEVICE_LIMIT_MARKERS.any { lower.contains(it) } -> DisconnectClassification.DEVICE_LIMIT_FORCED_STOP
                CONFIG_ERROR_MARKERS.any { lower.contains(it) } -> DisconnectClassification.CONFIGURATION_FAILURE
                else -> DisconnectClassification.TRANSIENT_FAILURE
            }
        }
    }

    /**
     * True only when there is no boost generation, freeShared is false, and automaticPool is
     * neither "boost" nor "free_shared".
     */
    fun isFreeTier(session: PersistedVpnSession): Boolean =
        session.boostConnectionGeneration == null &&
            session.automaticPool != "boost" &&
            !session.freeShared &&
            session.automaticPool != "free_shared"
}
