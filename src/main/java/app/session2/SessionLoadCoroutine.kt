/*
 * Tears down local account state: it disconnects the VPN, wipes the local profile, resets
 * dependent repositories and recovery flags, then reloads the session. If the session comes back
 * logged out, it resets the UI and requests a guest session rebuild. checkWriteResult runs against
 * the same pending event between steps, and a failed disconnect stops the whole run.
 */
package app.session2

import app.model.LoggedOutState
import app.model.TrafficSyncState
import app.network.dto.RequestSessionSnapshot
import kotlinx.coroutines.withContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.update
import kotlin.coroutines.coroutineContext

private suspend fun VpnViewModel.loadSession(pendingEvent: RequestSessionSnapshot) {
    checkWriteResult(pendingEvent)
    val session = dependencies.sessionRepository.sessionStore.session.value
    if (session is LoggedOutState) return
    _uiState.value = _uiState.value.copy(isProcessing = true, errorMessage = null)
    // Stops before touching any data if the VPN could not be disconnected, clearing only the
    // processing flag.
    val disconnectedBeforeLoad = disconnectVpn()
    if (!disconnectedBeforeLoad) {
        _uiState.update { it.copy(isProcessing = false) }
        return
    }

    val result = runCatching {
        checkWriteResult(pendingEvent)
        val profileRepository = dependencies.profileRepository
        withContext(profileRepository.dispatchers.io) { profileRepository.clearLocalProfile() }
    }

    // A failed profile wipe calls failSessionInvalidation and shows a message built from the error
    // and event, and all later resets are skipped.
    result.getOrElse { error ->
        dependencies.failSessionInvalidation()
        val message = resolveError(error, pendingEvent)
        _uiState.value = _uiState.value.copy(isProcessing = false, errorMessage = message)
        return
    }

    checkWriteResult(pendingEvent)
    dependencies.notificationCenterRepository.resetItems()
    checkWriteResult(pendingEvent)
    dependencies.trafficSyncRepository.reset()
    checkWriteResult(pendingEvent)
    dependencies.subscriptionRepository.runInBackground()
    checkWriteResult(pendingEvent)
    dependencies.vpnController.setRecoveryEnabled(false)
    checkWriteResult(pendingEvent)
    dependencies.vpnController.updateRecoveryBlock(false)
    checkWriteResult(pendingEvent)
    dependencies.appPreferencesStore.storeEntries(null)
    dependencies.appPreferencesStore.markRead(null)
    dependencies.appPreferencesStore.markSeen(null)
    dependencies.authRepository.api.loadProfile()

    dependencies.sessionLoader()
    // Bails out if the coroutine was cancelled during session loading, before the UI state is
    // touched.
    coroutineContext.ensureActive()

    if (dependencies.sessionRepository.sessionStore.session.value == LoggedOutState) {
        _uiState.value = _uiState.value.copy(
            account = null,
            trafficSyncState = TrafficSyncState(),
            isProcessing = false,
            errorMessage = null
        )
        dependencies.requestGuestSessionRebuild()
    }
}
