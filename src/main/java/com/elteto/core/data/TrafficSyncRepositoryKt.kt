/*
 * Internal helpers for the traffic repository: one clamps a TrafficSyncState into valid ranges,
 * and one removes a staged disconnect report.
 */
@file:JvmName("TrafficSyncRepositoryKt")

package com.elteto.core.data

import com.elteto.core.model.PendingTrafficDisconnectReport
import com.elteto.core.model.TrafficSyncState

// Drops non-positive limits and negative remaining values; shadow usage never falls below cached usage.
internal fun TrafficSyncState.normalized(): TrafficSyncState {
    return copy(
        cachedTrafficLimit = cachedTrafficLimit?.takeIf { it > 0L },
        cachedTrafficRemaining = cachedTrafficRemaining?.takeIf { it >= 0L },
        shadowTrafficUsed = maxOf(cachedTrafficUsed, shadowTrafficUsed),
    )
}

/**
 * Matches on disconnectEventId only and removes just the first hit, so later duplicates remain; a
 * null target returns this list unchanged.
 */
internal fun List<PendingTrafficDisconnectReport>.removeFirstMatch(
    target: PendingTrafficDisconnectReport?,
): List<PendingTrafficDisconnectReport> {
    if (target == null) return this
    val mutable = toMutableList()
    val index = mutable.indexOfFirst { it.disconnectEventId == target.disconnectEventId }
    if (index >= 0) {
        mutable.removeAt(index)
    }
    return mutable
}
