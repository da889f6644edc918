/*
 * Marks every current notification as read and saves the resulting list for the given session.
 */
package com.elteto.core.data

import com.elteto.core.network.RequestSessionSnapshot

private suspend fun DefaultNotificationCenterRepository.markAllRead(session: RequestSessionSnapshot) {
    // The order is kept, and copy changes only the read flag.
    val updated = mutableNotifications.value.map { it.copy(isRead = true) }
    saveForSession(session, updated)
}
