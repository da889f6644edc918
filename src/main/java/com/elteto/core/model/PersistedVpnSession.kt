/*
 * Holds one VPN session's server, node config, connection identifiers, disconnect flags and last
 * known state in a serializable form that can be stored and read back. Only serverId, serverName,
 * nodeId and config are required.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * The kotlinx.serialization plugin generates the serializer. Properties with defaults may be
 * missing from the input and then take those defaults, so decoding JSON without those keys gives
 * lastKnownState "disconnected" and autoReconnectAllowed true.
 */
@Serializable
data class PersistedVpnSession(
    val serverId: String,
    val serverName: String,
    val nodeId: String,
    val config: VpnNodeConfig,
    val connectionId: String? = null,
    val connectionRequestId: String? = null,
    val userInitiatedDisconnect: Boolean = false,
    val trafficExhaustionDisconnect: Boolean = false,
    val pendingCompensation: Boolean = false,
    val autoReconnectAllowed: Boolean = true,
    val restoreAfterProcessDeath: Boolean = true,
    val connectedAtEpochMillis: Long? = null,
    val lastKnownState: String = "disconnected",
    val lastFailureReason: String? = null,
    val lastDisconnectClassification: VpnDisconnectClassification = VpnDisconnectClassification.UNKNOWN,
    val boostConnectionGeneration: Long? = null,
    val connectionOwnership: VpnConnectionOwnership = VpnConnectionOwnership.MANUAL_RUNTIME,
    val automaticPool: String? = null,
    val serverNameI18n: Map<String, String>? = null,
    val freeShared: Boolean = false,
)
