/*
 * Declares a suspending contract that records backend traffic state, with optional fallback used
 * and limit figures, and returns a TrafficSyncState.
 */
package com.elteto.core.model

interface TrafficStateRecorder {
    suspend fun applyAuthoritativeSnapshot(
        snapshot: AuthoritativeAccessSnapshot,
        fallbackTrafficUsed: Long? = null,
        fallbackTrafficLimit: Long? = null
    ): TrafficSyncState {
        // The default passes only snapshot.trafficState and both fallbacks on, so implementing
        // applyBackendSnapshot alone serves both entry points.
        return applyBackendSnapshot(
            trafficState = snapshot.trafficState,
            fallbackTrafficUsed = fallbackTrafficUsed,
            fallbackTrafficLimit = fallbackTrafficLimit
        )
    }

    suspend fun applyBackendSnapshot(
        trafficState: TrafficStateSnapshot? = null,
        fallbackTrafficUsed: Long? = null,
        fallbackTrafficLimit: Long? = null
    ): TrafficSyncState

}
