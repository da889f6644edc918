/*
 * Logs out by clearing the session store, then publishing LoggedOutState.
 */
package app.auth

import app.model.LoggedOutState

class SessionClearer(
    val session: AuthManager
) {
    
    
    
    suspend fun clear() {
        session.sessionStore.clearLocked()
        session.mutableStateFlow.value = LoggedOutState
    }
}
