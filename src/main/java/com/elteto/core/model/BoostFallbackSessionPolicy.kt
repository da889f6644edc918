/*
 * Stateless helpers for moving a persisted VPN session onto a free node. endedConnection builds an
 * auto-switch disconnect report for the connection being left, and sessionAfterFallback returns
 * the rewritten session.
 */
package com.elteto.core.model

object BoostFallbackSessionPolicy {
    fun endedConnection(
        session: PersistedVpnSession?,
        leaseNodeId: String,
        generation: Long,
        traffic: VpnTrafficSnapshot,
        nowEpochMillis: Long
    ): PendingTrafficDisconnectReport? {
        // Returns null unless the session is still on the lease's node and generation and has a
        // connection id to report.
        if (
            session == null ||
            session.nodeId != leaseNodeId ||
            session.boostConnectionGeneration != generation ||
            session.connectionId == null
        ) {
            return null
        }
        // Duration is whole seconds since connectedAt, clamped to 0..Int.MAX_VALUE. For example, a
        // start of 1000 and a now of 4500 gives 3, and a missing start time gives 0.
        return PendingTrafficDisconnectReport(
            nodeId = session.nodeId,
            connectionId = session.connectionId,
            requestId = session.connectionRequestId,
            disconnectReason = DisconnectReason.AUTO_SWITCH.wireValue,
            bytesSent = traffic.totalBytesSent,
            bytesReceived = traffic.totalBytesReceived,
            durationSeconds = session.connectedAtEpochMillis?.let { startedAt -> ((nowEpochMillis - startedAt).coerceAtLeast(0L) / 1000L).coerceAtMost(Int.MAX_VALUE.toLong()).toInt() } ?: 0
        )
    }

    fun sessionAfterFallback(
        session: PersistedVpnSession,
        free: VpnNodeConfig
    ): PersistedVpnSession {
        // Switches the session over to the free node and drops the current connection identifiers.
        return session.copy(
            free.nodeId,
            free.serverName,
            free.nodeId,
            free,
            null,
            null,
            boostConnectionGeneration = null,
            automaticPool = if (session.connectionOwnership == VpnConnectionOwnership.AUTOMATIC_APPLICATION) {
                "free_shared"
            } else {
                // Only sessions owned by AUTOMATIC_APPLICATION get the free_shared pool, and all
                // others have the pool cleared.
                null
            }
        )
    }
}
