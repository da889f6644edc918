/*
 * Swaps one fetched notification into the current list, keeps the list newest first, and hands the
 * save's Boolean result back through a caller-owned flag.
 */
package com.elteto.core.data

import com.elteto.core.model.AppNotification
import com.elteto.core.network.RequestSessionSnapshot
import kotlin.jvm.internal.Ref

private suspend fun DefaultNotificationCenterRepository.applyFetchedDetail(
    saved: Ref.BooleanRef,
    session: RequestSessionSnapshot,
    id: String,
    refreshed: AppNotification,
) {
    // Every entry with a matching id is replaced; if no id matches, only the ordering can change.
    val updated = mutableNotifications.value.map { if (it.id == id) refreshed else it }
        .sortedByDescending { it.timestampEpochMillis }
    // Writing into the Ref lets the caller read the outcome after this suspending call returns.
    saved.element = saveForSession(session, updated)
}
