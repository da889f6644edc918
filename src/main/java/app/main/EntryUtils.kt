/*
 * Helpers for traffic sync bookkeeping. One tidies the cached traffic counters of a sync state.
 * The other removes the pending disconnect report that matches an event id.
 */
package app.main

import app.model.PendingTrafficDisconnectReport
import app.model.TrafficSyncState
import kotlin.math.max

/**
 * Non-positive limits and negative remaining values become null, and shadow usage is raised to at
 * least the cached usage.
 */
fun TrafficSyncState.normalizeTimeWindow(): TrafficSyncState =
    copy(
        cachedTrafficLimit = cachedTrafficLimit?.takeIf { it > 0L },
        cachedTrafficRemaining = cachedTrafficRemaining?.takeIf { it >= 0L },
        shadowTrafficUsed = max(cachedTrafficUsed, shadowTrafficUsed),
    )

fun List<PendingTrafficDisconnectReport>.withoutEntry(
    entry: PendingTrafficDisconnectReport?,
): List<PendingTrafficDisconnectReport> {
    if (entry == null) return this
    val mutable = toMutableList()
    val index = indexOfFirst { it.disconnectEventId == entry.disconnectEventId }
    if (index >= 0) mutable.removeAt(index)
    return mutable
}
