/*
 * Syncs the notification center on the IO dispatcher: it waits for the session, clears
 * notifications once logged out, and refreshes them otherwise.
 */
package com.elteto.app

import com.elteto.core.auth.SessionRepository
import com.elteto.core.common.AppDispatchers
import com.elteto.core.data.NotificationCenterRepository
import com.elteto.core.model.SessionState
import kotlinx.coroutines.withContext

/** Refreshes the notification center for a ready session, or clears it once logged out. */
internal class MessageCenterSyncService(
    private val sessionRepository: SessionRepository,
    private val notificationCenterRepository: NotificationCenterRepository,
    private val dispatchers: AppDispatchers = AppDispatchers()
) {
    suspend fun syncForeground() {
        withContext(dispatchers.io) {
            // When waitUntilReady returns false, notifications are left untouched.
            if (!sessionRepository.waitUntilReady()) return@withContext
            if (sessionRepository.sessionState.value is SessionState.LoggedOut) {
                notificationCenterRepository.clear()
                return@withContext
            }
            // Refresh failures are caught and dropped, so syncForeground does not throw because of
            // them.
            runCatching { notificationCenterRepository.refresh() }
        }
    }
}
