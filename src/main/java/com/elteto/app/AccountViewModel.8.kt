package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteto.core.auth.SessionTokenProvider
import com.elteto.core.model.SessionState
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class AccountViewModel(
    private val dependencies: AccountDependencies,
    private val sessionSnapshots: SessionTokenProvider,
) : ViewModel() {
    private var currentRoutingEnabled: Boolean = false
    private val mutableUiState = MutableStateFlow(AccountUiState())

    fun renameDevice(deviceId: String, name: String) {
        // The session is captured before launching, so every later check compares against the
        // session that issued the rename, not whichever one is current when the coroutine runs.
        val requestSession = sessionSnapshots.currentSessionSnapshot()
        viewModelScope.launch {
            requireCurrentWriteSession(requestSession)
            // serverDeviceId is needed for the refetch. Without an authenticated session, nothing
            // is sent.
            val authenticated = (dependencies.sessionRepository.sessionState.value as? SessionState.Authenticated)
                ?: return@launch
            val newName = name.trim()
            // A name that is blank after trimming is dropped before any busy state or request, so
            // nothing changes in the UI.
            if (newName.isBlank()) return@launch

            // busyDeviceId is cleared on both the success and failure paths, so this marker never
            // outlives the request.
            mutableUiState.value = mutableUiState.value.copy(
                busyDeviceId = deviceId,
                errorMessage = null,
            )
            val result = runCatching {
                dependencies.deviceRepository.renameDevice(deviceId, newName)
                // The check runs again between the rename and the refetch, so the device list is
                // not fetched on behalf of a session that changed during the write.
                requireCurrentWriteSession(requestSession)
                dependencies.deviceRepository.fetchDevices(authenticated.serverDeviceId)
            }

            result.onFailure { failure ->
                mutableUiState.value = mutableUiState.value.copy(
                    busyDeviceId = null,
                    errorMessage = safeAccountFailureMessage(failure, requestSession),
                )
            }.onSuccess { summary ->
                // Only publish the refreshed list if the session is still the one that issued the request.
                requireCurrentWriteSession(requestSession)
                mutableUiState.value = mutableUiState.value.copy(
                    devices = summary.devices,
                    deviceCount = summary.deviceCount,
                    deviceLimit = summary.deviceLimit,
                    busyDeviceId = null,
                    errorMessage = null,
                )
            }
        }
    }

    fun deleteDevice(deviceId: String) {
        // Captured before launch for the same reason as in renameDevice.
        val requestSession = sessionSnapshots.currentSessionSnapshot()
        viewModelScope.launch {
            requireCurrentWriteSession(requestSession)
            val authenticated = (dependencies.sessionRepository.sessionState.value as? SessionState.Authenticated)
                ?: return@launch

            mutableUiState.value = mutableUiState.value.copy(
                busyDeviceId = deviceId,
                errorMessage = null,
            )
            val result = runCatching {
                dependencies.deviceRepository.deleteDevice(deviceId)
                requireCurrentWriteSession(requestSession)
                dependencies.deviceRepository.fetchDevices(authenticated.serverDeviceId)
            }

            result.onFailure { failure ->
                mutableUiState.value = mutableUiState.value.copy(
                    busyDeviceId = null,
                    errorMessage = safeAccountFailureMessage(failure, requestSession),
                )
            }.onSuccess { summary ->
                // Only publish the refreshed list if the session is still the one that issued the request.
                requireCurrentWriteSession(requestSession)
                mutableUiState.value = mutableUiState.value.copy(
                    devices = summary.devices,
                    deviceCount = summary.deviceCount,
                    deviceLimit = summary.deviceLimit,
                    busyDeviceId = null,
                    errorMessage = null,
                )
            }
        }
    }

    private fun refreshRoutingTemplates(silent: Boolean = false) {
        // While routing is disabled, no fetch is started and templates keep their last value.
        if (!currentRoutingEnabled) return
        viewModelScope.launch {
            runCatching { dependencies.routingRepository.fetchRoutingTemplates() }
                .onSuccess { templates ->
                    mutableUiState.update { it.copy(routingTemplates = templates, routingTemplatesStale = false) }
                }
                .onFailure {
                    // A silent refresh that fails leaves the existing templates and stale flag
                    // untouched. Only a visible refresh marks them stale.
                    if (!silent) mutableUiState.update { it.copy(routingTemplatesStale = true) }
                }
        }
    }

    private fun localized(
        english: String,
        arabic: String,
        chinese: String,
        persian: String,
        turkish: String,
    ): String {
        // The language is read from the UI state at call time, so text follows the latest
        // selection.
        return appLocalizedString(
            mutableUiState.value.appLanguage,
            english,
            arabic,
            chinese,
            persian,
            turkish,
        )
    }

    fun dismissNetworkNotice() {
        mutableUiState.update {
            it.copy(
                networkReadFailure = null,
                errorMessage = null,
                networkNotice = null,
            )
        }
    }

    fun retryNetworkReads() {
        retryNetworkReads(automatic = false)
    }

}
