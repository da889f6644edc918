/*
 * Publishes the nullable current session as a Flow, with suspending save and clear.
 */
package com.elteto.core.storage

import com.elteto.core.model.StoredSession
import kotlinx.coroutines.flow.Flow

interface SessionStore {
    val session: Flow<StoredSession?>
    suspend fun save(session: StoredSession)
    suspend fun clear()
}
