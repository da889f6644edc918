package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteto.core.auth.SessionTokenProvider
import com.elteto.core.model.SessionState
import com.elteto.core.network.RequestSessionSnapshot
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the account screen state. Each flow collected in init writes its own fields into
 * mutableUiState by copying the current value, so fields owned by other collectors are kept.
 */
class AccountViewModel(
    private val dependencies: AccountDependencies
) : ViewModel() {

    /**
     * Keys for readJobs and pendingReads, so each kind of read has at most one job and one pending
     * entry at a time.
     */
    private enum class ReadOperation {
        PROFILE,
        DEVICES,
        PREFERENCES,
        TEMPLATES,
        PLANS
    }

    /**
     * Must be declared before directCheckoutController, because property initializers run in order
     * and the controller takes this flow when it is built.
     */
    private val mutableUiState = MutableStateFlow(AccountUiState())
    /**
     * Plan reads started by the controller go through runRead under the PLANS key, so they share
     * the per-operation tracking used by the other reads.
     */
    private val directCheckoutController = AccountDirectCheckout(
        scope = viewModelScope,
        uiState = mutableUiState,
        dependencies = dependencies,
        refreshProfile = ::refreshProfileNow,
        runPlans = { onFailure, read -> runRead(ReadOperation.PLANS, onFailure, read) }
    )

    /**
     * The combine typed overloads take at most five flows. The eleven inputs are therefore grouped
     * into these holders and combined in nested steps.
     */
    private data class RoutingUiState(
        val sessionState: com.elteto.core.model.SessionState,
        val appLanguage: AppLanguage,
        val routingMode: RoutingMode,
        val routingEnabled: Boolean,
        val selectedTemplateId: String?,
        val userRulesText: String
    )

    private data class RoutingUiOverlay(
        val templates: List<VpnRoutingTemplate>,
        val preferredProtocol: VpnProtocol?,
        val killSwitchEnabled: Boolean
    )

    private data class PreferencesUiState(
        val dnsProtectionEnabled: Boolean,
        val autoReconnectEnabled: Boolean,
        val vpnState: com.elteto.core.model.VpnState,
        val unreadNotifications: Int
    )

    private var currentRoutingEnabled = false
    private val sessionTokenProvider = SessionTokenProvider(dependencies.sessionRepository)
    /**
     * Uses sessionTokenProvider, so it must stay below that property.
     */
    private var observedSession: RequestSessionSnapshot = sessionTokenProvider.currentSessionSnapshot()
    private var observedNetwork = dependencies.networkState.value
    private val readJobs = mutableMapOf<ReadOperation, Job>()
    private val pendingReads = mutableMapOf<ReadOperation, PendingRead>()
    private var serviceReadRetryJob: Job? = null
    private var lastNoticeCode: String? = null
    /**
     * Starts at Long.MIN_VALUE until the first notice is recorded.
     */
    private var lastNoticeAt = Long.MIN_VALUE
    private var networkRevision = 0L

    val uiState: StateFlow<AccountUiState> = mutableUiState.asStateFlow()

    init {
        viewModelScope.launch {
            dependencies.sessionRepository.sessionState.collect { state ->
                val snapshot = sessionTokenProvider.currentSessionSnapshot(state)
                val previousSession = observedSession
                // The previous snapshot is captured before being replaced, so the transition is
                // classified from the old session to the new one.
                observedSession = snapshot
                val sessionTransition = previousSession.classifyTransition(snapshot)
                handleSessionTransition(
                    previousSession = previousSession,
                    snapshot = snapshot,
                    transition = sessionTransition,
                    state = state
                )
            }
        }
        viewModelScope.launch {
            dependencies.networkState.collect { state ->
                networkRevision += 1L
                // A non-blank status reason code counts as available even without internet.
                val reason = state.signalReasonCode()
                val observedEvent = NetworkConnectivityEvent(
                    generation = networkRevision,
                    available = state.hasInternet || !state.statusReasonCode.isNullOrBlank(),
                    reasonCode = reason
                )
                val snapshot = state.processNetworkConnectivityEvent(
                    NetworkStateTransitionInput(state, observedEvent)
                )
                // Updated only after the event has been processed against the incoming state.
                observedNetwork = state
                mutableUiState.value = mutableUiState.value.copy(
                    networkState = snapshot.state,
                    networkStateEvent = snapshot.event
                )
                // Compares the previous and current states from the processed snapshot, not
                // observedNetwork, which already holds the new state.
                refreshSensitiveReadsAfterRecovery(
                    previousNetwork = snapshot.previousState,
                    currentNetwork = snapshot.state,
                    statusReasonCode = snapshot.event.statusReasonCode
                )
            }
        }
        viewModelScope.launch {
            dependencies.appPreferencesStore.loggedOutAccountEmailHint.collect { value ->
                mutableUiState.value = mutableUiState.value.copy(loggedOutAccountEmailHint = value)
            }
        }
        viewModelScope.launch {
            dependencies.appPreferencesStore.loginRequiredReason.collect { reason ->
                mutableUiState.value = mutableUiState.value.copy(loginRequiredReason = reason)
            }
        }
        // A separate collector, so invalidating the service config does not wait for the profile
        // refresh in the collector further down.
        viewModelScope.launch {
            dependencies.sessionRepository.sessionState.collect { state ->
                if (state is SessionState.LoggedOut) {
                    // Runs on every LoggedOut emission, including repeats.
                    dependencies.notificationCenterRepository.invalidateServiceConfig()
                }
            }
        }
        // Started before the combined state is launched, so the controller is already running when
        // the first snapshot is written.
        directCheckoutController.start()
        // Merge session, routing, preference and VPN flows into one snapshot of the account screen state.
        combine(
            combine(
                combine(
                    dependencies.sessionRepository.sessionState,
                    dependencies.appPreferencesStore.appLanguage,
                    dependencies.routingRepository.routingProfile,
                    dependencies.appPreferencesStore.routingEnabled
                ) { sessionState, appLanguage, routingProfile, routingEnabled ->
                    RoutingUiState(
                        sessionState = sessionState,
                        appLanguage = appLanguage,
                        routingMode = routingProfile.mode,
                        routingEnabled = routingEnabled,
                        selectedTemplateId = routingProfile.selectedTemplateId,
                        userRulesText = routingProfile.userRules
                    )
                },
                combine(
                    dependencies.routingRepository.templates,
                    dependencies.appPreferencesStore.preferredProtocol,
                    dependencies.appPreferencesStore.killSwitchEnabled
                ) { templates, preferredProtocol, killSwitchEnabled ->
                    RoutingUiOverlay(
                        templates = templates,
                        preferredProtocol = preferredProtocol,
                        killSwitchEnabled = killSwitchEnabled
                    )
                }
            ) { routingState, routingOverlay ->
                Pair(routingState, routingOverlay)
            },
            combine(
                dependencies.appPreferencesStore.dnsProtectionEnabled,
                dependencies.appPreferencesStore.autoReconnectEnabled,
                dependencies.vpnController.state,
                dependencies.notificationCenterRepository.notifications
            ) { dnsProtectionEnabled, autoReconnectEnabled, vpnState, notifications ->
                PreferencesUiState(
                    dnsProtectionEnabled = dnsProtectionEnabled,
                    autoReconnectEnabled = autoReconnectEnabled,
                    vpnState = vpnState,
                    unreadNotifications = notifications.count { notification -> notification.unread }
                )
            }
        ) { routingAndCatalog, preferences ->
            val (routingState, routingOverlay) = routingAndCatalog
            AccountUiState(
                sessionState = routingState.sessionState,
                appLanguage = routingState.appLanguage,
                routingMode = routingState.routingMode,
                routingEnabled = routingState.routingEnabled,
                selectedRoutingTemplateId = routingState.selectedTemplateId,
                routingTemplates = routingOverlay.templates,
                routingUserRules = routingState.userRulesText,
                preferredProtocol = routingOverlay.preferredProtocol,
                killSwitchEnabled = routingOverlay.killSwitchEnabled,
                dnsProtectionEnabled = preferences.dnsProtectionEnabled,
                autoReconnectEnabled = preferences.autoReconnectEnabled,
                vpnState = preferences.vpnState,
                unreadNotifications = preferences.unreadNotifications
            )
        }
            .onEach { state ->
                currentRoutingEnabled = state.routingEnabled
                // Copies onto the current value, so network state, hints, loading and delete-flow
                // fields set by other collectors survive each snapshot.
                mutableUiState.value = mutableUiState.value.copy(
                    sessionState = state.sessionState,
                    appLanguage = state.appLanguage,
                    routingMode = state.routingMode,
                    routingEnabled = state.routingEnabled,
                    selectedRoutingTemplateId = state.selectedRoutingTemplateId,
                    routingTemplates = state.routingTemplates,
                    routingUserRules = state.routingUserRules,
                    preferredProtocol = state.preferredProtocol,
                    killSwitchEnabled = state.killSwitchEnabled,
                    dnsProtectionEnabled = state.dnsProtectionEnabled,
                    autoReconnectEnabled = state.autoReconnectEnabled,
                    vpnState = state.vpnState,
                    unreadNotifications = state.unreadNotifications
                )
            }
            .launchIn(viewModelScope)

        dependencies.subscriptionRepository.subscriptionState
            .onEach { state ->
                mutableUiState.value = mutableUiState.value.copy(
                    localProEntitled = state.localProEntitled,
                    hasPremiumAccess = state.hasPremiumAccess,
                    premiumAccessSource = state.premiumAccessSource
                )
            }
            .launchIn(viewModelScope)

        dependencies.appPreferencesStore.debugFileLoggingEnabled
            .onEach { enabled ->
                mutableUiState.value = mutableUiState.value.copy(debugFileLoggingEnabled = enabled)
                // Runs on every toggle, so the stats match the new logging setting.
                refreshDebugLogStats()
            }
            .launchIn(viewModelScope)

        dependencies.routingRepository.templateFallbackNotice
            .onEach { hasFallback ->
                mutableUiState.update { it.copy(templateFallbackNotice = hasFallback) }
            }
            .launchIn(viewModelScope)

        // routingEnabled is also part of the combined snapshot. Both collectors write
        // currentRoutingEnabled.
        dependencies.appPreferencesStore.routingEnabled
            .onEach { enabled ->
                currentRoutingEnabled = enabled
                if (enabled) {
                    // silent = true passes a silent refresh, because this runs on each emission
                    // and not from a user action.
                    refreshRoutingTemplates(silent = true)
                } else {
                    // When routing is off, the templates and their loading and error state are
                    // cleared.
                    mutableUiState.value = mutableUiState.value.copy(
                        routingTemplates = emptyList(),
                        routingTemplatesLoading = false,
                        routingTemplatesError = null
                    )
                }
            }
            .launchIn(viewModelScope)

        viewModelScope.launch {
            dependencies.sessionRepository.sessionState.collect { state ->
                when (state) {
                    is SessionState.Authenticated -> {
                        // Runs on every Authenticated emission, so each such emission triggers one
                        // session refresh.
                        when (val context = dependencies.profileRepository.refreshSession()) {
                            is dev.elteto.feature.profile.ProfileContextResult.Premium -> {
                                // Only the Premium result sets user. The other results leave the
                                // previous user in place.
                                mutableUiState.value = mutableUiState.value.copy(
                                    isLoading = false,
                                    error = null,
                                    user = context.context.user
                                )
                                // Premium is the only result that also refreshes notification
                                // settings.
                                refreshDeviceList(silent = true)
                                refreshNotificationSettings(silent = true)
                            }
                            is dev.elteto.feature.profile.ProfileContextResult.Locked -> {
                                // Locked still refreshes devices but keeps the current user and
                                // clears the error.
                                refreshDeviceList(silent = true)
                                mutableUiState.value = mutableUiState.value.copy(isLoading = false, error = null)
                            }
                            dev.elteto.feature.profile.ProfileContextResult.Empty -> {
                                // Empty shows its message both as the screen error and as a
                                // notice.
                                mutableUiState.value = mutableUiState.value.copy(isLoading = false, error = context.userMessage)
                                emitNotice(context.userMessage)
                            }
                            is dev.elteto.feature.profile.ProfileContextResult.Error -> {
                                // A blank server message falls back to the localized load-failed
                                // text, so the error is never shown empty.
                                val message = context.userMessage.ifBlank {
                                    profileLoadOutcomeMessage(key = "account_error_load_failed")
                                }
                                mutableUiState.value = mutableUiState.value.copy(isLoading = false, error = message)
                                emitNotice(message)
                                // Devices are refreshed even after a profile error.
                                refreshDeviceList(silent = true)
                            }
                        }
                    }

                    // Resets every account-bound field. deviceLimit becomes 0 and
                    // notificationLogsAvailable becomes true, so nothing from the previous account
                    // remains.
                    SessionState.LoggedOut -> mutableUiState.value = mutableUiState.value.copy(
                        user = null,
                        isLoading = false,
                        error = null,
                        devices = emptyList(),
                        deviceLimit = 0,
                        notificationLogsAvailable = true,
                        notificationLogsBlockedReasonCode = null,
                        appLockStatus = null,
                        notificationDeliverySettings = null,
                        notificationDeliveryDiagnostics = null,
                        pushUiState = PushUiState(),
                        notificationDeliveryMessage = null,
                        deleteFlowStage = DeleteAccountFlowStage.Idle,
                        deleteFlowDetail = null,
                        deleteFlowFailureCode = null,
                        deleteRequestInFlight = false,
                        deleteFlowUpdatedAtMillis = null,
                        portableExportState = PortableExportState()
                    )

                    // Sets loading while the session is restored and clears any earlier error.
                    SessionState.Restoring -> mutableUiState.value = mutableUiState.value.copy(isLoading = true, error = null)
                }
            }
        }
    }

}
