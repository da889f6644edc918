package app.session2

import app.model.ConnectState
import app.model.LoggedOutState

/**
 * Finishes the local cleanup after the backend has invalidated the session.
 */
internal class SessionInvalidator(private val state: TunnelController) {
    suspend fun run() {
        // Nothing to clean up unless an invalidation is pending
        val pendingSession = state.pendingSession ?: return
        val appContext = state.appContext
        // Both checks throw before any state changes if logout or the VPN state has not reached
        // the expected value.
        check(appContext.sessionRepository.loggedOut.stateFlow.value == LoggedOutState)
        check(appContext.vpnController.vpnStateFlow.stateFlow.value == ConnectState)
        // Raise the auth-expired notice only when a user was signed in
        val authExpiredNotice = state.authExpiredNotice
        if (state.signedInUser != null) {
            authExpiredNotice.value = true
        }
        state.signedInUser = null
        // Logged after the notice is set, so it records the final flag.
        appContext.diagnosticLog.note("session_invalidation complete notice=${authExpiredNotice.value}")
        state.authState = LoggedOutState
        state.sessionInfo = null
        state.nodeCache.clear()
        state.isRetrying = false
        state.pendingSession = null
        // Only clears the active session if it is still the pending one.
        if (state.activeSession === pendingSession) {
            state.setActiveSession(null)
        }
        state.isReconnecting = false
        state.flushStaging()
        // Waiters are released last, after all state is reset.
        state.invalidationDone?.complete(true)
    }
}
