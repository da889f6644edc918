/*
 * Applies the current account source to the tunnel controller. It cancels work and connections
 * that belong to a different account, then resets controller state when the account identity
 * changes. It ends by flushing staged changes.
 */
package app.session2

import app.model.AccountSource
import app.model.Authenticated
import app.model.Guest
import app.model.LoggedOutState

private class SessionUserUpdater(
    private val _sessionInfo: AccountSource,
    private val viewModel: TunnelController,
) {
    suspend operator fun invoke() {
        val activeSession = _sessionInfo
        // A pending action owned by another account is cancelled, and the controller signs out
        // without the flag set.
        viewModel.pendingAction?.let { action ->
            if (action.owner != activeSession) {
                action.cancel()
                viewModel.signOut(false)
            }
        }
        val currentConnection = viewModel.connected
        if (currentConnection != null) {
            val input = currentConnection.input
            // A connection with a null input is kept. Only a connection tied to a different
            // account is cleared and cancelled.
            if (input != null && input != activeSession) {
                viewModel.connected?.let { conn ->
                    viewModel.connected = null
                    conn.state.cancel()
                }
            }
        }
        viewModel.sessionInfo = activeSession
        // The identity key is "user:<id>" for an authenticated account, "guest:<device>" for a
        // guest, and null when logged out.
        val key = when (activeSession) {
            is Authenticated -> "user:${activeSession.userId}"
            is Guest -> "guest:${activeSession.deviceId}"
            LoggedOutState -> null
        }
        if (key != viewModel.previousKey) {
            // There is no sign-out the first time, while previousKey is null. Moving from
            // "guest:abc" to "user:7" calls signOut(true), and any other change calls
            // signOut(false).
            viewModel.previousKey?.let { prev ->
                val wasGuest = prev.startsWith("guest:")
                val isUser = key?.startsWith("user:") == true
                viewModel.signOut(wasGuest && isUser)
            }
            viewModel.previousKey = key
            viewModel.resetConnection()
            viewModel.errorMessage = null
            viewModel.lastResult = false
        }
        if (activeSession !is Guest) viewModel.isProxyOnly = false
        // When logged out, the reconnect and secondary flags, the device id provider and the
        // stored connection state are all cleared.
        if (activeSession == LoggedOutState) {
            viewModel.canReconnect = false
            viewModel.hasSecondary = false
            viewModel.deviceIdProvider = null
            viewModel.appContext.sessionStore.connectionState.set(null)
        }
        viewModel.flushStaging()
    }
}
