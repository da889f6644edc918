/*
 * Describes a VPN session in a form kotlinx.serialization can store, holding server and node
 * identity, the node config, connection ids, and flags for disconnect causes, reconnection and
 * restoring after process death.
 */
package app.model

import kotlinx.serialization.Serializable

/**
 * Every field after config has a default, so decoding input that lacks those keys still succeeds
 * and takes those values; VpnNodeConfig must itself be serializable for this class to compile.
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
    val lastDisconnectClassification: DisconnectClassification = DisconnectClassification.UNKNOWN,
    val boostConnectionGeneration: Long? = null,
    val connectionOwnership: ConnectionOwnership = ConnectionOwnership.MANUAL_RUNTIME,
    val automaticPool: String? = null,
    val serverNameI18n: Map<String, String>? = null,
    val freeShared: Boolean = false,
)
