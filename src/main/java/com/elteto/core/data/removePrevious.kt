/*
 * Clears the previous principal's notifications for the session that the refresh ticket carries.
 */
package com.elteto.core.data

private suspend fun DefaultNotificationCenterRepository.removePrevious(ticket: NotificationRefreshTicket) {
    removePreviousPrincipalNotifications(ticket.session)
}
