package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteto.core.auth.SessionTokenProvider
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.RoutingMode
import com.elteto.core.model.RoutingRule
import com.elteto.core.model.RuleAction
import com.elteto.core.model.RuleType
import com.elteto.core.model.SessionState
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AccountViewModel(
    draftStorage: AccountDraftStorage,
    private val dependencies: AccountDependencies,
    private val sessionSnapshots: SessionTokenProvider,
) : ViewModel() {
    private var currentRoutingEnabled: Boolean = false

    private val mutableUiState = MutableStateFlow(
        AccountUiState(
            savedIdentifier = draftStorage.savedIdentifier,
            rememberIdentifier = draftStorage.rememberIdentifier,
            rememberMe = draftStorage.rememberMe,
            isDemoMode = dependencies.runtimeFlags.demoMode,
            routingQuickLinks = defaultRoutingQuickLinks(),
            routingSummary = defaultRoutingSummary(),
        ),
    )

    fun setRoutingMode(mode: RoutingMode) {
        // Routing changes are silently ignored while routing is disabled, and nothing is tracked
        // then.
        if (!currentRoutingEnabled) return
        EltetoTelemetry.track("setting_change", mapOf("key" to "routing_mode", "value" to mode.name.lowercase()))
        viewModelScope.launch {
            dependencies.routingRepository.setRoutingMode(mode)
        }
    }

    fun acknowledgeRoutingTemplateFallbackNotice() {
        dependencies.routingRepository.acknowledgeTemplateFallbackNotice()
    }

    fun setRoutingTemplate(templateId: String?) {
        if (!currentRoutingEnabled) return
        viewModelScope.launch {
            dependencies.routingRepository.setSelectedTemplateId(templateId)
        }
    }

    fun addRoutingRule(type: RuleType, value: String, action: RuleAction) {
        val trimmed = value.trim()
        // A whitespace-only value is rejected, and the stored value is the trimmed one. Each add
        // gets a fresh random id, so the same value added twice makes two rules.
        if (!currentRoutingEnabled || trimmed.isBlank()) return
        viewModelScope.launch {
            dependencies.routingRepository.addUserRule(
                RoutingRule(
                    id = UUID.randomUUID().toString(),
                    type = type,
                    value = trimmed,
                    action = action,
                ),
            )
        }
    }

    suspend fun applyRefreshedProfile(profile: ProfileInfo) {
        val traffic = dependencies.trafficSyncRepository.snapshot()
        syncTrafficReconnectBlockers(dependencies.vpnController, traffic)
        // Unlike the refresh path, this leaves isRefreshingTraffic as it is.
        mutableUiState.value = mutableUiState.value.copy(
            profile = profile,
            traffic = traffic,
            errorMessage = null,
        )
    }

    suspend fun refreshProfileNow() {
        // Logged out means no request and no change to the UI state.
        if (dependencies.sessionRepository.sessionState.value == SessionState.LoggedOut) return

        // The flag is cleared on both success and failure, and any old error is dropped first.
        mutableUiState.value = mutableUiState.value.copy(isRefreshingTraffic = true, errorMessage = null)
        runRead(
            operation = ReadOperation.PROFILE,
            onFailure = { message ->
                mutableUiState.update { it.copy(isRefreshingTraffic = false, errorMessage = message) }
            },
        ) { ensureCurrent ->
            val profile = dependencies.profileRepository.fetchProfile()
            // Each suspending step is followed by this check, so a read that is no longer current
            // stops before it syncs the subscription, touches reconnect blockers or writes UI
            // state.
            ensureCurrent()
            // The reconciled profile, not the fetched one, is what gets synced and shown.
            val reconciledProfile = dependencies.trafficSyncRepository.reconcileProfile(profile)
            ensureCurrent()
            dependencies.subscriptionRepository.syncProfile(reconciledProfile)
            ensureCurrent()
            val traffic = dependencies.trafficSyncRepository.snapshot()
            ensureCurrent()
            syncTrafficReconnectBlockers(dependencies.vpnController, traffic)
            ensureCurrent()
            mutableUiState.value = mutableUiState.value.copy(
                profile = reconciledProfile,
                traffic = traffic,
                isRefreshingTraffic = false,
                errorMessage = null,
            )
        }
    }

    internal fun refreshTrafficUsageSnapshot() {
        viewModelScope.launch {
            refreshTrafficUsageState(mutableUiState = mutableUiState, update = trafficUsageUpdate(sessionSnapshots.currentSessionSnapshot()))
        }
    }

    internal enum class ReadOperation {
        PROFILE,
        DEVICES,
        PREFERENCES,
        TEMPLATES,
        PLANS,
    }
}
