/*
 * Buffers external routes in a first-in, first-out list held in a state flow. Senders append only
 * while fewer than 64 routes are pending, and the routes flow emits the head route, then drops it.
 */
package com.elteto.app

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class ExternalRouteQueue {

    private val pending = MutableStateFlow<List<AppExternalRoute>>(emptyList())
    private val sendLock = Mutex()
    /**
     * Held for a whole wait, emit and drop cycle, so concurrent collectors take turns and never
     * emit the same head route twice.
     */
    private val deliveryLock = Mutex()

    val routes: Flow<AppExternalRoute> = flow {
        while (currentCoroutineContext().isActive) {
            deliveryLock.withLock {
                val route = pending
                    .first { routes -> routes.isNotEmpty() }
                    .first()
                try {
                    emit(route)
                } finally {
                    // The head route is consumed even if the collector failed, unless cancelled.
                    if (currentCoroutineContext().isActive) {
                        pending.update { routes -> routes.drop(1) }
                    }
                }
            }
        }
    }

    suspend fun send(route: AppExternalRoute) {
        sendLock.withLock {
            // Suspends while 64 routes are pending; holding sendLock keeps two senders from
            // passing this check together and overfilling the list.
            pending.first { routes -> routes.size < MAX_PENDING_ROUTES }
            pending.update { routes -> routes + route }
        }
    }

    private companion object {
        const val MAX_PENDING_ROUTES = 64
    }
}
