/*
 * Feeds tunnel byte totals into the stored traffic sync state. recordTraffic adds sent and
 * received bytes, and inside store.update, deriveTunnelTrafficShadowUpdate decides whether the
 * extension shadow is rewritten. It returns whatever store.update yields.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.PersistedVpnSession
import com.elteto.core.model.TrafficSyncState
import com.elteto.core.model.VpnTrafficSnapshot
import com.elteto.core.model.countsTowardFreeQuota
import com.elteto.core.model.deriveTunnelTrafficShadowUpdate
import com.elteto.core.model.withExtensionShadow
import com.elteto.core.storage.TrafficSyncStateStore

/**
 * Writes the tunnel's byte counts into the traffic sync shadow for sessions
 * that count toward the free quota.
 */
class TunnelTrafficShadowSync(
    private val store: TrafficSyncStateStore,
) {
    suspend fun recordTraffic(
        session: PersistedVpnSession?,
        snapshot: VpnTrafficSnapshot,
    ): TrafficSyncState? {
        // A null session, or one that does not count toward the free quota, returns null without
        // touching the store.
        if (session == null || !session.countsTowardFreeQuota) return null
        val totalBytes = snapshot.totalBytesSent + snapshot.totalBytesReceived
        return store.update { state ->
            val result = deriveTunnelTrafficShadowUpdate(state, totalBytes)
            // When no persist is needed, the update block hands back the state unchanged.
            if (result.shouldPersist) {
                state.withExtensionShadow(
                    sessionBytes = result.sessionBytes,
                    milestone = result.milestone,
                )
            } else state
        }
    }
}
