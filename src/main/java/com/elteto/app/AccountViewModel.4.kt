package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteto.core.model.SessionState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AccountViewModel(
    private val dependencies: AccountDependencies
) : ViewModel() {
    private enum class ReadOperation {
        PROFILE,
        DEVICES,
        PREFERENCES,
        TEMPLATES,
        PLANS
    }

    private val mutableUiState = MutableStateFlow(AccountUiState())
    private var currentRoutingEnabled: Boolean = false

    fun removeRoutingRule(ruleId: String) {
        // Routing edits are ignored while routing is disabled, so nothing reaches the repository.
        if (!currentRoutingEnabled) return
        viewModelScope.launch {
            dependencies.routingRepository.removeUserRule(ruleId)
        }
    }

    fun refreshRoutingTemplates() {
        if (!currentRoutingEnabled) return
        refreshRoutingTemplates(silent = false)
    }

    fun setAppLanguage(language: AppLanguage) {
        viewModelScope.launch {
            dependencies.appPreferencesStore.setAppLanguage(language.storageValue)
        }
    }

    fun setPreferredProtocol(value: String) {
        viewModelScope.launch {
            dependencies.appPreferencesStore.setPreferredProtocol(value)
        }
    }

    fun setKillSwitchEnabled(value: Boolean) {
        // Tracked on every call, before and regardless of the stored write.
        EltetoTelemetry.track("setting_change", mapOf("key" to "kill_switch", "value" to value))
        viewModelScope.launch {
            dependencies.appPreferencesStore.setKillSwitchEnabled(value)
        }
    }

    fun setDnsProtectionEnabled(value: Boolean) {
        viewModelScope.launch {
            dependencies.appPreferencesStore.setDnsProtectionEnabled(value)
        }
    }

    fun setAutoReconnectEnabled(value: Boolean) {
        EltetoTelemetry.track("setting_change", mapOf("key" to "keep_connected", "value" to value))
        viewModelScope.launch {
            dependencies.appPreferencesStore.setAutoReconnectEnabled(value)
        }
    }

    fun setDebugFileLoggingEnabled(value: Boolean) {
        viewModelScope.launch {
            dependencies.appPreferencesStore.setDebugFileLoggingEnabled(value)
            // Runs after the preference write returns, so the counts reflect the new logging
            // setting.
            refreshDebugLogStats()
        }
    }

    fun refreshDebugLogStats() {
        mutableUiState.value = mutableUiState.value.copy(
            debugLogFileCount = dependencies.appPreferencesStore.debugLogFiles().size,
            debugLogTotalBytes = dependencies.appPreferencesStore.debugLogTotalSizeBytes()
        )
    }

    fun clearDebugLogs() {
        viewModelScope.launch {
            dependencies.appPreferencesStore.clearDebugLogs()
            // Recounted only after clearing finishes; counting earlier would show the files still
            // present.
            refreshDebugLogStats()
        }
    }

    fun refreshDevices() {
        viewModelScope.launch {
            // Devices are refreshed only for an authenticated session; any other state ends the
            // coroutine without touching the UI state.
            val session = dependencies.sessionRepository.sessionState.value as? SessionState.Authenticated
                ?: return@launch
            runRead(ReadOperation.DEVICES, { message ->
                mutableUiState.update { it.copy(statusMessage = null, error = message) }
            }) {
                dependencies.settingsRepository.refreshDevices(session)
            }
        }
    }

}
