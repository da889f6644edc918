/*
 * Removes a notification by id from the current list and saves what remains for the session.
 */
package com.elteto.core.data

import com.elteto.core.network.RequestSessionSnapshot

private suspend fun DefaultNotificationCenterRepository.hideNotification(session: RequestSessionSnapshot, id: String) {
    // Every entry with that id is dropped, and an unknown id saves an unchanged list.
    val updated = mutableNotifications.value.filterNot { it.id == id }
    saveForSession(session, updated)
}
