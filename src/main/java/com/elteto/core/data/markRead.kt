/*
 * Marks the notification with the given id as read, leaving other entries and the list order
 * untouched, then saves the list.
 */
package com.elteto.core.data

import com.elteto.core.network.RequestSessionSnapshot

private suspend fun DefaultNotificationCenterRepository.markRead(session: RequestSessionSnapshot, id: String) {
    // An id that is missing or already read still leads to a save of an equivalent list.
    val updated = mutableNotifications.value.map {
        if (it.id == id) it.copy(isRead = true) else it
    }
    saveForSession(session, updated)
}
