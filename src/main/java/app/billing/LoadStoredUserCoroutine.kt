/*
 * Reads the stored message for a user id from the repository's account store and converts it into
 * an app notification.
 */
package app.billing

import app.model.AppNotification
import app.network.dto.toNotice

class LoadStoredUserCoroutine(
    private val repository: SyncManager,
    private val userId: String
) {
    suspend operator fun invoke(): AppNotification {
        val userState = repository.accountStore.getMessage(userId)
        return userState.toNotice()
    }
}
