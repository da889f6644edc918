/*
 * Suspending store for TrafficSyncState whose load is non-null; update applies a transform
 * function and returns a state.
 */
package com.elteto.core.storage

import com.elteto.core.model.TrafficSyncState

interface TrafficSyncStateStore {
    suspend fun load(): TrafficSyncState
    suspend fun save(state: TrafficSyncState)
    suspend fun update(transform: (TrafficSyncState) -> TrafficSyncState): TrafficSyncState
    suspend fun clear()
}
