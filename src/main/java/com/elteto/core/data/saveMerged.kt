/*
 * Saves an already merged notification list under the session carried by the refresh ticket.
 */
package com.elteto.core.data

import com.elteto.core.model.AppNotification

private suspend fun DefaultNotificationCenterRepository.saveMerged(ticket: NotificationRefreshTicket, merged: List<AppNotification>) {
    saveForSession(ticket.session, merged)
}
