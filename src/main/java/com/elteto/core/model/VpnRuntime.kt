/*
 * Derives two facts: whether a persisted session counts toward the free quota, and how a
 * disconnect is classified from its flags and reason text.
 */
package com.elteto.core.model

/**
 * True only with no boost generation, no free-shared flag, and a pool that is neither boost nor
 * free_shared; a null pool counts.
 */
val PersistedVpnSession.countsTowardFreeQuota: Boolean
  get() = boostConnectionGeneration == null && automaticPool != "boost" && !freeShared && automaticPool != "free_shared"

fun classifyVpnDisconnect(
    userInitiatedDisconnect: Boolean,
    trafficExhaustionDisconnect: Boolean,
    reason: String?,
): VpnDisconnectClassification {
    if (userInitiatedDisconnect) return VpnDisconnectClassification.USER_INITIATED
    if (trafficExhaustionDisconnect) return VpnDisconnectClassification.TRAFFIC_EXHAUSTION
    val normalizedReason = reason?.trim()?.lowercase().orEmpty()
    // A null, empty or whitespace-only reason becomes a transient failure.
    if (normalizedReason.isBlank()) return VpnDisconnectClassification.TRANSIENT_FAILURE

    // Device-limit markers are checked first, so "device limit config" yields
    // DEVICE_LIMIT_FORCED_STOP.
    DEVICE_LIMIT_REASON_MARKERS.forEach { marker ->
        if (normalizedReason.contains(marker)) {
            return VpnDisconnectClassification.DEVICE_LIMIT_FORCED_STOP
        }
    }
    CONFIGURATION_REASON_MARKERS.forEach { marker ->
        if (normalizedReason.contains(marker)) {
            return VpnDisconnectClassification.CONFIGURATION_FAILURE
        }
    }
    return VpnDisconnectClassification.TRANSIENT_FAILURE
}

private val DEVICE_LIMIT_REASON_MARKERS =
    listOf(
        "device limit",
        "device_limit",
        "too many devices",
    )

private val CONFIGURATION_REASON_MARKERS =
    listOf(
        "permission revoked",
        "permission required",
        "missing vpn config",
        "failed to start vpn runtime",
        "checkconfig",
        "invalid config",
        "parse config",
        "config",
    )
