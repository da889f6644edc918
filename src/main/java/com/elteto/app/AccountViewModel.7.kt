package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteto.core.auth.SessionTokenProvider
import com.elteto.core.model.SessionState
import com.elteto.core.model.TrafficSyncState
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AccountViewModel(
    private val dependencies: AccountDependencies,
    private val sessionSnapshots: SessionTokenProvider,
) : ViewModel() {
    private val mutableUiState = MutableStateFlow(AccountUiState())

    fun deleteAccount() {
        // The session is captured before launching, so every later check compares against the
        // session that was current when deletion was requested.
        val requestSession = sessionSnapshots.currentSessionSnapshot()
        viewModelScope.launch {
            requireCurrentWriteSession(requestSession)
            if (!accountDeletionAvailable(dependencies.sessionRepository.sessionState.value)) return@launch
            mutableUiState.value = mutableUiState.value.copy(deletingAccount = true, accountMessage = null)
            // The account session is stopped before the delete call; if stopping fails, the
            // deleting flag is cleared and nothing is deleted.
            if (!stopAccountSession()) {
                mutableUiState.update { it.copy(deletingAccount = false) }
                return@launch
            }
            runCatching {
                requireCurrentWriteSession(requestSession)
                dependencies.profileRepository.deleteAccount()
            }
                .onFailure { failure ->
                    dependencies.failSessionInvalidation()
                    val message = safeAccountFailureMessage(failure, requestSession)
                    mutableUiState.value = mutableUiState.value.copy(deletingAccount = false, accountMessage = message)
                    return@launch
                }
            // Each cleanup step first re-checks that the request's session is still the current write session.
            requireCurrentWriteSession(requestSession)
            dependencies.notificationCenterRepository.clear()
            requireCurrentWriteSession(requestSession)
            dependencies.trafficSyncRepository.clear()
            requireCurrentWriteSession(requestSession)
            dependencies.subscriptionRepository.clear()
            requireCurrentWriteSession(requestSession)
            dependencies.vpnController.setTrafficExhaustionDisconnect(active = false)
            requireCurrentWriteSession(requestSession)
            dependencies.vpnController.setPendingCompensation(active = false)
            requireCurrentWriteSession(requestSession)
            // Both stored email hints are cleared so no address from the deleted account stays on
            // the device.
            dependencies.appPreferencesStore.setLoggedOutAccountEmailHint(null)
            dependencies.appPreferencesStore.setLastLoginEmail(null)
            dependencies.authRepository.logout()
            dependencies.completeSessionInvalidation()
            // Stops here if the scope was cancelled during cleanup, so no UI state is written
            // after the view model is cleared.
            currentCoroutineContext().ensureActive()
            // Reset the account UI only once the session has reached the logged-out state.
            if (dependencies.sessionRepository.sessionState.value == SessionState.LoggedOut) {
                mutableUiState.value = mutableUiState.value.copy(
                    profile = null,
                    trafficSync = TrafficSyncState(),
                    deletingAccount = false,
                    accountMessage = null,
                )
                dependencies.requestGuestSessionRebuild()
            }
        }
    }

}
