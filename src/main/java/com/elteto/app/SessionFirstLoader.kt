/*
 * Suspends until the session store's flow emits a session, returns that first value, and stops
 * collecting after it.
 */
package com.elteto.app

import com.elteto.core.model.StoredSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

internal class SessionFirstLoader(private val container: AppContainer) : suspend (CoroutineScope) -> StoredSession {
    override suspend fun invoke(scope: CoroutineScope): StoredSession =
        container.sessionStore.session.first()
}
