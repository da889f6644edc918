/*
 * Watches the account state's email-change message key and, on each change, stores it as
 * lastEmailChangeMessageKey and passes the matching EmailChangeMessage to onEmailChangeMessage.
 */
package app.session2

import com.elteto.app.EltetoApplication
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class HomePrefetchJob(private val application: EltetoApplication) {
    suspend fun run() {
        // Unqualified members inside this block, such as repository and onEmailChangeMessage,
        // resolve against accountStore.
        application.container.accountStore.run {
            repository.accountState
                .map { it.messageKey }
                .distinctUntilChanged()
                .collectLatest { message ->
                    lastEmailChangeMessageKey = message
                    // Because of distinctUntilChanged, repeated keys are skipped; a null key is
                    // still stored but sends no message.
                    when (message) {
                        EmailChangeMessageKey.EMAIL_CHANGE_PENDING_CONFIRMATION -> EmailChangeMessage.EMAIL_CHANGE_PENDING_CONFIRMATION
                        EmailChangeMessageKey.EMAIL_CHANGE_PENDING_VERIFICATION -> EmailChangeMessage.EMAIL_CHANGE_PENDING_VERIFICATION
                        null -> null
                    }?.let { onEmailChangeMessage(it) }
                }
        }
    }
}
