/*
 * Defines the VPN operations and observable state that callers work with. Only the four flows,
 * permission handling, connect, disconnect, the two flag setters and syncState must be
 * implemented. The rest default to doing nothing, returning null or false, or delegating. The
 * automatic and boost connects fall back to a plain connect without a connection id, so pool and
 * generation are dropped unless overridden.
 */
package com.elteto.core.vpn.api

import android.content.Intent

import com.elteto.core.model.GroupedServer
import com.elteto.core.model.PendingTrafficDisconnectReport
import com.elteto.core.model.PersistedVpnSession
import com.elteto.core.model.VpnConnectionState
import com.elteto.core.model.VpnNodeConfig
import com.elteto.core.model.VpnTrafficSnapshot
import com.elteto.core.model.VpnTransportFailure

import kotlinx.coroutines.flow.StateFlow

interface VpnController {
    val state: StateFlow<VpnConnectionState>
    val traffic: StateFlow<VpnTrafficSnapshot>
    val session: StateFlow<PersistedVpnSession?>
    val lastDebugConfig: StateFlow<String?>
    /**
     * By default no failure is stored, no revoke time exists and the kill switch reads as off.
     */
    fun consumeTransportFailure(): VpnTransportFailure? = null
    fun clearSystemRevoke() {}
    fun systemRevokedAtMillis(): Long? = null
    fun systemKillSwitchEnabled(): Boolean = false
    fun createPermissionIntent(): Intent?
    fun hasVpnPermission(): Boolean
    fun setSameTunnelRecovering(nodeId: String, recovering: Boolean) {}
    /**
     * connectionId defaults to null; the extension functions below only rename their arguments
     * onto connect and requestBoostFallback.
     */
    suspend fun connect(server: GroupedServer, config: VpnNodeConfig, connectionId: String? = null)
    /**
     * Both default to false without touching any state.
     */
    suspend fun resumePersistedSession(expected: PersistedVpnSession): Boolean = false
    suspend fun confirmStoppedSession(expected: PendingTrafficDisconnectReport): Boolean = false
    suspend fun connectAutomatic(server: GroupedServer, config: VpnNodeConfig, pool: String) {
        connect(server, config, connectionId = null)
    }
    suspend fun connectBoostLease(
        server: GroupedServer,
        config: VpnNodeConfig,
        connectionGeneration: Long,
    ) {
        connect(server, config, connectionId = null)
    }
    suspend fun connectAutomaticBoostLease(
        server: GroupedServer,
        config: VpnNodeConfig,
        connectionGeneration: Long,
    ) {
        // Goes through connectBoostLease, so overriding that method also changes this one.
        connectBoostLease(server, config, connectionGeneration)
    }
    suspend fun recordBackendConnection(connectionId: String?, requestId: String?) {
        // The request id is dropped unless this is overridden.
        recordBackendConnectionId(connectionId)
    }
    suspend fun recordBackendConnectionId(connectionId: String?) {}
    suspend fun disconnect(userInitiated: Boolean = true)
    suspend fun requestBoostFallback(nodeId: String, connectionGeneration: Long) {}
    suspend fun setPendingCompensation(value: Boolean)
    suspend fun setTrafficExhaustionDisconnect(value: Boolean)
    suspend fun syncState()
    /**
     * Without an override every reload returns Failed with the text unsupported.
     */
    suspend fun reloadRouting(config: VpnNodeConfig): VpnReloadResult = VpnReloadResult.Failed("unsupported")
}

/** [VpnController.connect] in the shared start's form: [backendConnectionId] is the connection id. */
suspend fun VpnController.connect(server: GroupedServer, config: VpnNodeConfig, backendConnectionId: String?) =
    connect(server, config, connectionId = backendConnectionId)

/** [VpnController.requestBoostFallback] in the connect report's form: [operationGeneration] is the connection generation. */
suspend fun VpnController.requestBoostFallback(nodeId: String, operationGeneration: Long) =
    requestBoostFallback(nodeId, connectionGeneration = operationGeneration)
