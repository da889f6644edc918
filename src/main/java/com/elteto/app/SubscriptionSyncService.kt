package com.elteto.app

import com.elteto.core.auth.SessionRepository
import com.elteto.core.data.SubscriptionRepository
import com.elteto.core.model.SessionState
import com.elteto.core.model.SubscriptionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Binds the store identity to the signed-in backend user, then hands the current subscription
 * state to [onSubscriptionSynced].
 */
internal class SubscriptionSyncService(
    private val sessionRepository: SessionRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val scope: CoroutineScope,
    private val onSubscriptionSynced: suspend (SubscriptionState) -> Unit = {},
) {
    suspend fun syncForeground() {
        if (!sessionRepository.waitUntilReady()) return
        (sessionRepository.sessionState.value as? SessionState.Authenticated)?.let {
            subscriptionRepository.bindIdentity(it.userId)
        }
        onSubscriptionSynced(subscriptionRepository.subscriptionState.first())
    }

    /** Runs a sync without waiting for it; a failure waits for the next foreground sync. */
    fun enqueue() {
        scope.launch { runCatching { syncForeground() } }
    }
}
