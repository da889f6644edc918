package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteto.core.auth.EmailLoginRequiredException
import com.elteto.core.auth.SessionTokenProvider
import com.elteto.core.model.CommunicationPreferencesChange
import com.elteto.core.model.DirectCheckoutVariant
import com.elteto.core.model.CommunicationPreferencesConflictException
import com.elteto.core.model.HelpArticle
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.RoutingMode
import com.elteto.core.model.RoutingRule
import com.elteto.core.model.RuleAction
import com.elteto.core.model.RuleType
import com.elteto.core.model.SessionState
import com.elteto.core.model.TrafficSyncState
import com.elteto.core.network.BackendApiException
import com.elteto.core.network.DeviceNetworkState
import com.elteto.core.network.DeviceNetworkUnavailableException
import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.SystemClockSuspicion
import com.elteto.core.network.isSameAuthorityGeneration
import com.elteto.core.network.toBackendApiException
import com.elteto.core.storage.normalizeReleaseProtocol
import com.elteto.feature.bootstrap.BootstrapFailureCode
import com.elteto.feature.bootstrap.BootstrapNetworkState
import java.net.SocketTimeoutException
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.math.min
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * Takes every collaborator from one AccountDependencies object; the init block starts all
 * collectors at construction, so the state begins filling as soon as the view model exists and
 * stops when viewModelScope is cancelled.
 */
internal class AccountViewModel(
    internal val dependencies: AccountDependencies
) : ViewModel() {

    /**
     * Names each retryable read; runRead keys readJobs and pendingReads by it, and
     * retryReadOperations maps each value back to the public method that issues that read again.
     */
    internal enum class ReadOperation {
        PROFILE,
        DEVICES,
        PREFERENCES,
        TEMPLATES,
        PLANS
    }

    /**
     * A failed read kept for retry: the code decides whether an automatic retry may replay it, and
     * the snapshot lets entries from an older authority generation be thrown away.
     */
    private data class PendingRead(
        val code: BootstrapFailureCode,
        val session: RequestSessionSnapshot,
    )

    /**
     * The one mutable state for the screen; it is internal because AccountDirectCheckout and the
     * refreshTrafficUsageState extension write into the same flow.
     */
    internal val mutableUiState = MutableStateFlow(AccountUiState())
    /**
     * Built as a property, before init runs; plan loading is routed through runRead under PLANS,
     * so plan reads share the job replacement, session checks, retry records and notices of the
     * other reads.
     */
    private val directCheckoutController = AccountDirectCheckout(
        scope = viewModelScope,
        mutableUiState = mutableUiState,
        dependencies = dependencies,
        refreshProfileNow = ::refreshProfileNow,
        runPlansRead = { onFailure, read -> runRead(ReadOperation.PLANS, onFailure, read) }
    )

    /**
     * Gate for routing edits: while false, setRoutingMode, setRoutingTemplate, addRoutingRule,
     * removeRoutingRule and the public refreshRoutingTemplates return without doing anything.
     */
    private var currentRoutingEnabled = false
    /**
     * Source of the session snapshots that every read and write compares against to detect a
     * change of authority generation.
     */
    internal val sessionSnapshots = SessionTokenProvider(dependencies.sessionRepository)
    /**
     * Uses sessionSnapshots, so it must stay below that property.
     */
    private var observedSession: RequestSessionSnapshot = sessionSnapshots.currentSessionSnapshot()
    /**
     * Last network state the network collector saw; comparing against it tells a real move into
     * ONLINE apart from a repeated ONLINE emission.
     */
    private var observedNetwork = dependencies.networkState.value
    /**
     * Holds at most one running job per operation; a new runRead for the same operation cancels
     * the one it replaces, and stopAccountSession and deleteAccount join these jobs before writing
     * an error.
     */
    private val readJobs = mutableMapOf<ReadOperation, Job>()
    /**
     * At most one failed read per operation; a later failure overwrites the entry and a later
     * success removes it.
     */
    private val pendingReads = mutableMapOf<ReadOperation, PendingRead>()
    /**
     * The backoff loop started by an N3 read failure; runRead starts a new one only when none is
     * active, and a change of authority generation cancels it.
     */
    private var serviceReadRetryJob: Job? = null
    /**
     * Together with lastNoticeAt, the code and monotonic millisecond time of the last notice
     * actually published, used by the 10-second throttle in publishAccountFailure; Long.MIN_VALUE
     * means no notice has been published yet.
     */
    private var lastNoticeCode: String? = null
    private var lastNoticeAt = Long.MIN_VALUE
    /**
     * Bumped on every change of network state; runRead compares it at start and at failure to
     * learn whether the network moved while the request was in flight.
     */
    private var networkRevision = 0L

    /**
     * The read-only view of mutableUiState given to the UI.
     */
    val uiState: StateFlow<AccountUiState> = mutableUiState.asStateFlow()

    /**
     * Each collector below runs in viewModelScope for the life of the view model; several observe
     * sessionState separately, each for its own effect.
     */
    init {
        viewModelScope.launch {
            dependencies.sessionRepository.sessionState.collect {
                val currentSession = sessionSnapshots.currentSessionSnapshot()
                // A new authority generation drops pending reads and resets state tied to the
                // previous one.
                if (!observedSession.isSameAuthorityGeneration(currentSession)) {
                    // Identity changes when the session type or the authority id differs; a new
                    // generation of the same identity keeps profile, devices, traffic and
                    // preferences but still drops reads in flight. Example: same type and
                    // authorityId with a new generation keeps the profile on screen.
                    val accountIdentityChanged =
                        observedSession.type != currentSession.type ||
                            observedSession.authorityId != currentSession.authorityId
                    observedSession = currentSession
                    pendingReads.clear()
                    // The jobs are copied before cancelling so the map is not walked while the
                    // jobs are cancelled; the map is then cleared outright.
                    readJobs.values.toList().forEach { it.cancel() }
                    readJobs.clear()
                    serviceReadRetryJob?.cancel()
                    // Forgetting the last code lets the first failure under the new session show a
                    // notice without waiting out the 10-second throttle.
                    lastNoticeCode = null
                    // Loading flags are reset here because cancelled reads rethrow the
                    // cancellation and never reach their own success or failure handlers, which
                    // would otherwise clear them.
                    mutableUiState.update { current ->
                        current.copy(
                            profile = if (accountIdentityChanged) null else current.profile,
                            devices = if (accountIdentityChanged) emptyList() else current.devices,
                            deviceCount = if (accountIdentityChanged) 0 else current.deviceCount,
                            deviceLimit = if (accountIdentityChanged) 0 else current.deviceLimit,
                            trafficSyncState = if (accountIdentityChanged) TrafficSyncState() else current.trafficSyncState,
                            directCheckout = current.directCheckout.copy(isLoading = false),
                            isLoading = false,
                            communicationPreferences = if (accountIdentityChanged) null else current.communicationPreferences,
                        )
                    }
                }
            }
        }
        viewModelScope.launch {
            dependencies.networkState.collect { state ->
                if (state != observedNetwork) {
                    // Any change counts, including ONLINE to LIMITED, not only recoveries.
                    networkRevision += 1L
                }
                // True only for a move into ONLINE from another state: LIMITED then ONLINE gives
                // true, ONLINE then ONLINE gives false.
                val recovered = state == BootstrapNetworkState.ONLINE && observedNetwork != BootstrapNetworkState.ONLINE
                observedNetwork = state
                if (recovered) {
                    // Only notices with these codes are cleared on recovery; any other notice
                    // stays until it is dismissed or replaced.
                    if (mutableUiState.value.networkNotice?.code in setOf("N1", "N2", "V2")) {
                        dismissNetworkNotice()
                    }
                    // This is the manual form of the retry, so every pending read of the current
                    // generation is replayed, not only network failures.
                    retryNetworkReads()
                }
            }
        }
        viewModelScope.launch {
            // The stored hint is mirrored into the state; runRead also reads it straight from the
            // store to decide whether a tokenless read should be skipped.
            dependencies.appPreferencesStore.loggedOutAccountEmailHint.collect { value ->
                mutableUiState.value = mutableUiState.value.copy(loggedOutAccountEmailHint = value)
            }
        }
        viewModelScope.launch {
            dependencies.appPreferencesStore.loginRequiredReason.collect { reason ->
                mutableUiState.value = mutableUiState.value.copy(loginRequiredReason = reason)
            }
        }
        // Once the session is anything but LoggedOut, a stored masked email hint is cleared; the
        // UI copy is checked first so no write happens when no hint is shown.
        viewModelScope.launch {
            dependencies.sessionRepository.sessionState.collect { state ->
                if (state !is SessionState.LoggedOut && mutableUiState.value.loggedOutAccountEmailHint != null) {
                    dependencies.appPreferencesStore.setLoggedOutAccountEmailHint(null)
                }
            }
        }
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
                    buildRoutingStateSnapshot(sessionState, appLanguage, routingProfile, routingEnabled == true)
                },
                combine(
                    dependencies.routingRepository.templates,
                    dependencies.appPreferencesStore.preferredProtocol,
                    dependencies.appPreferencesStore.killSwitchEnabled
                ) { templates, preferredProtocol, killSwitchEnabled ->
                    buildRoutingPreferenceSnapshot(templates, normalizeReleaseProtocol(preferredProtocol), killSwitchEnabled)
                }
            ) { routingState, routingPreferenceState ->
                buildAccountUiState(routingState, routingPreferenceState)
            },
            combine(
                dependencies.appPreferencesStore.dnsProtectionEnabled,
                dependencies.appPreferencesStore.autoReconnectEnabled,
                dependencies.vpnController.state,
                dependencies.notificationCenterRepository.notifications,
                ::buildQuadState
            )
        ) { accountState, quadState ->
            accountState.applyQuadState(quadState)
        }
            .onEach { state ->
                currentRoutingEnabled = state.routingEnabled
                // Only the snapshot's fields are copied onto the current state, so profile,
                // devices, loading flags, errors and notices written by other paths are kept.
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

        // Each emission, including the first stored value, recounts the log files so the counts
        // follow the toggle.
        dependencies.appPreferencesStore.debugFileLoggingEnabled
            .onEach { enabled ->
                mutableUiState.value = mutableUiState.value.copy(debugFileLoggingEnabled = enabled)
                refreshDebugLogStats()
            }
            .launchIn(viewModelScope)

        dependencies.routingRepository.templateFallbackNotice
            .onEach { hasFallback ->
                mutableUiState.update { it.copy(routingTemplateFallbackNotice = hasFallback) }
            }
            .launchIn(viewModelScope)

        // routingEnabled is also part of the combined snapshot. Both collectors write
        // currentRoutingEnabled. The store emits on every preference write, so only a change of
        // the flag counts here.
        dependencies.appPreferencesStore.routingEnabled
            .distinctUntilChanged()
            .onEach { enabled ->
                currentRoutingEnabled = enabled == true
                // Enabling routing refreshes templates in silent mode; disabling it empties the
                // list and clears loading and error, so no template state from before remains.
                if (enabled == true) {
                    refreshRoutingTemplates(silent = true)
                } else {
                    mutableUiState.value = mutableUiState.value.copy(
                        routingTemplates = emptyList(),
                        routingTemplatesLoading = false,
                        routingTemplatesError = null
                    )
                }
            }
            .launchIn(viewModelScope)

        // Drives the per-session refreshes: every emission of the session state starts the
        // matching reads or clears the device data.
        viewModelScope.launch {
            dependencies.sessionRepository.sessionState.collect { state ->
                if (state != SessionState.LoggedOut) {
                    // Any state other than LoggedOut refreshes traffic and profile, not only
                    // Authenticated.
                    refreshTrafficUsageSnapshot()
                    refreshProfile()
                }
                if (state is SessionState.Authenticated) {
                    // Devices are fetched only for an Authenticated session, because
                    // refreshDevices needs that session object.
                    refreshDevices()
                } else {
                    // Every other state empties the device list; profile and traffic are reset
                    // only for LoggedOut, so other signed-in states keep them.
                    mutableUiState.value = mutableUiState.value.copy(
                        profile = if (state == SessionState.LoggedOut) null else mutableUiState.value.profile,
                        trafficSyncState = if (state == SessionState.LoggedOut) TrafficSyncState() else mutableUiState.value.trafficSyncState,
                        devices = emptyList(),
                        deviceCount = 0,
                        deviceLimit = 0,
                    )
                }
            }
        }
    }


    /**
     * Fire-and-forget wrapper around refreshProfileNow; it is also what PROFILE retries call.
     */
    fun refreshProfile() {
        viewModelScope.launch {
            refreshProfileNow()
        }
    }

    /**
     * When a checkout return is pending, the controller's reconcile runs instead of a plain
     * profile refresh.
     */
    fun onAccountStarted() {
        if (directCheckoutController.hasPendingReturn) {
            reconcileDirectCheckoutReturnIfNeeded()
        } else {
            refreshProfile()
        }
    }

    /**
     * The checkout entry points below all forward to directCheckoutController, which writes its
     * progress into directCheckout inside the shared state.
     */
    fun loadDirectCheckoutPlans(keepNotice: Boolean = false) =
        directCheckoutController.loadPlans(keepNotice)

    fun beginDirectCheckout(
        planId: String,
        variant: DirectCheckoutVariant,
    ) = directCheckoutController.begin(planId, variant)

    fun retryDirectCheckout() = directCheckoutController.retry()

    fun openDirectPortal() = directCheckoutController.openPortal()

    fun consumeDirectCheckoutBrowserEvent(eventId: String) =
        directCheckoutController.consumeBrowserEvent(eventId)

    fun onDirectCheckoutBrowserLaunchFailed(eventId: String) =
        directCheckoutController.onBrowserLaunchFailed(eventId)

    fun reconcileDirectCheckoutReturnIfNeeded() = directCheckoutController.reconcileReturnIfNeeded()

    /**
     * Runs as the PREFERENCES read, so a second call cancels one still in flight.
     */
    fun refreshCommunicationPreferences() {
        viewModelScope.launch {
            // Skipped when logged out, and also when growth campaigns are off; a null flag counts
            // as off.
            if (dependencies.sessionRepository.sessionState.value == SessionState.LoggedOut) return@launch
            val growthCampaignsEnabled =
                dependencies.appPreferencesStore.growthCampaignsEnabled.first()
            if (growthCampaignsEnabled != true) return@launch
            // Loading is set before runRead; the failure callback, the success block and runRead's
            // tokenless skip each clear it.
            mutableUiState.value = mutableUiState.value.copy(communicationPreferencesLoading = true)
            runRead(
                ReadOperation.PREFERENCES,
                { message ->
                    mutableUiState.update {
                        it.copy(
                            communicationPreferencesLoading = false,
                            errorMessage = message,
                        )
                    }
                },
            ) { ensureCurrent ->
                val preferences = dependencies.growthRepository.getCommunicationPreferences()
                // A stale read throws CancellationException here and publishes nothing.
                ensureCurrent()
                mutableUiState.update {
                    it.copy(
                        communicationPreferences = preferences,
                        communicationPreferencesLoading = false,
                    )
                }
            }
        }
    }

    /**
     * The three optional toggles are wrapped into one change and sent through the same path that
     * retries use.
     */
    fun updateCommunicationPreferences(
        inAppGrowthEnabled: Boolean? = null,
        pushGrowthEnabled: Boolean? = null,
        emailGrowthEnabled: Boolean? = null,
    ) = submitCommunicationPreferencesChange(
        CommunicationPreferencesChange(
            inAppGrowthEnabled,
            pushGrowthEnabled,
            emailGrowthEnabled,
        ),
    )

    /**
     * Resends the change kept after a conflict; with nothing kept it does nothing.
     */
    fun retryCommunicationPreferencesChange() {
        val change =
            mutableUiState.value.communicationPreferencesPendingChange
                ?: return
        submitCommunicationPreferencesChange(change)
    }

    /**
     * The write is sent against the preferenceVersion of the loaded preferences, so it returns
     * without sending when none are loaded or when a load or write is already running.
     */
    private fun submitCommunicationPreferencesChange(change: CommunicationPreferencesChange) {
        val current =
            mutableUiState.value.communicationPreferences
                ?: return
        if (mutableUiState.value.communicationPreferencesLoading) return
        // Captured before launch so the write is bound to the session that was current when the
        // user acted.
        val requestSession = sessionSnapshots.currentSessionSnapshot()
        viewModelScope.launch {
            requireCurrentWriteSession(requestSession)
            // The kept change is cleared up front; only a new conflict stores it again.
            mutableUiState.value =
                mutableUiState.value.copy(
                    communicationPreferencesLoading = true,
                    communicationPreferencesPendingChange = null,
                )
            // runCatching also catches cancellation, but each branch starts with
            // requireCurrentWriteSession, which rethrows when the coroutine was cancelled or the
            // session changed. The session is checked again after the dependency callback, so a
            // switch during it keeps the old result out of the UI. On a conflict the server's
            // latest preferences replace the local copy, which also moves preferenceVersion
            // forward, so a retry of the kept change is sent against the newer version.
            runCatching {
                dependencies.growthRepository.updateCommunicationPreferences(
                    current.preferenceVersion,
                    change,
                )
            }.fold(
                onSuccess = { preferences ->
                    requireCurrentWriteSession(requestSession)
                    dependencies.onCommunicationPreferencesChanged(preferences)
                    requireCurrentWriteSession(requestSession)
                    mutableUiState.value =
                        mutableUiState.value.copy(
                            communicationPreferences = preferences,
                            communicationPreferencesLoading = false,
                            errorMessage = null,
                        )
                },
                onFailure = { throwable ->
                    requireCurrentWriteSession(requestSession)
                    val conflict = throwable as? CommunicationPreferencesConflictException
                    conflict?.latest?.let { latest -> dependencies.onCommunicationPreferencesChanged(latest) }
                    requireCurrentWriteSession(requestSession)
                    // A conflict keeps the change for a retry instead of reporting an error.
                    val message = if (conflict == null) safeAccountFailureMessage(throwable, requestSession) else null
                    val state = mutableUiState.value
                    mutableUiState.value =
                        state.copy(
                            communicationPreferences = conflict?.latest ?: state.communicationPreferences,
                            communicationPreferencesLoading = false,
                            communicationPreferencesPendingChange = change.takeIf { conflict != null },
                            errorMessage = message,
                        )
                },
            )
        }
    }

    /**
     * Telemetry is sent only while routing is enabled, with the mode's enum name in lower case.
     */
    fun setRoutingMode(mode: RoutingMode) {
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

    /**
     * The value is trimmed before the blank check, so "  " is rejected and " x " is stored as "x";
     * each rule gets a random UUID as its id.
     */
    fun addRoutingRule(type: RuleType, value: String, action: RuleAction) {
        val trimmed = value.trim()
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

    /**
     * Publishes a profile obtained elsewhere, without the reconcile, subscription sync and session
     * checks that refreshProfileNow performs, but still syncs the reconnect blockers with the
     * latest traffic.
     */
    suspend fun applyRefreshedProfile(profile: ProfileInfo) {
        val traffic = dependencies.trafficSyncRepository.snapshot()
        dependencies.vpnController.syncTrafficReconnectBlockers(traffic)
        // Unlike the refresh path, this leaves isLoading as it is.
        mutableUiState.value = mutableUiState.value.copy(
            profile = profile,
            trafficSyncState = traffic,
            errorMessage = null,
        )
    }

    /**
     * Runs as the PROFILE read, so a newer call cancels one still in flight.
     */
    suspend fun refreshProfileNow() {
        if (dependencies.sessionRepository.sessionState.value == SessionState.LoggedOut) return

        // Clears any old error at the start so a success later in the chain does not show a stale
        // message.
        mutableUiState.value = mutableUiState.value.copy(isLoading = true, errorMessage = null)
        runRead(
            operation = ReadOperation.PROFILE,
            onFailure = { message ->
                mutableUiState.update { it.copy(isLoading = false, errorMessage = message) }
            },
        ) { ensureCurrent ->
            val profile = dependencies.profileRepository.fetchProfile()
            // Each ensureCurrent stops the chain as soon as the session generation changes, so
            // reconcile, subscription sync, traffic snapshot and reconnect blockers never get data
            // fetched under a replaced session.
            ensureCurrent()
            // The reconciled profile, not the raw fetch, is what gets synced to subscriptions and
            // shown.
            val reconciledProfile = dependencies.trafficSyncRepository.reconcileProfile(profile)
            ensureCurrent()
            dependencies.subscriptionRepository.syncProfile(reconciledProfile)
            ensureCurrent()
            val traffic = dependencies.trafficSyncRepository.snapshot()
            ensureCurrent()
            dependencies.vpnController.syncTrafficReconnectBlockers(traffic)
            ensureCurrent()
            mutableUiState.value = mutableUiState.value.copy(
                profile = reconciledProfile,
                trafficSyncState = traffic,
                isLoading = false,
                errorMessage = null,
            )
        }
    }

    /**
     * Updates only trafficSyncState and runs outside runRead, so it has no session check, retry
     * record or notice.
     */
    internal fun refreshTrafficUsageSnapshot() {
        viewModelScope.launch {
            mutableUiState.refreshTrafficUsageState { dependencies.trafficSyncRepository.snapshot() }
        }
    }

    fun removeRoutingRule(ruleId: String) {
        if (!currentRoutingEnabled) return
        viewModelScope.launch {
            dependencies.routingRepository.removeUserRule(ruleId)
        }
    }

    /**
     * The explicit refresh is not silent, unlike the one run when routing is switched on;
     * TEMPLATES retries also come through here and are dropped while routing is off.
     */
    fun refreshRoutingTemplates() {
        if (!currentRoutingEnabled) return
        viewModelScope.launch { refreshRoutingTemplates(silent = false) }
    }

    fun setAppLanguage(language: AppLanguage) {
        viewModelScope.launch {
            dependencies.appPreferencesStore.setAppLanguage(language.storageValue)
        }
    }

    /**
     * The raw value is stored; normalizeReleaseProtocol is applied only when the combined snapshot
     * reads it back.
     */
    fun setPreferredProtocol(value: String) {
        viewModelScope.launch {
            dependencies.appPreferencesStore.setPreferredProtocol(value)
        }
    }

    fun setKillSwitchEnabled(value: Boolean) {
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

    /**
     * Telemetry reports this setting under the key keep_connected.
     */
    fun setAutoReconnectEnabled(value: Boolean) {
        EltetoTelemetry.track("setting_change", mapOf("key" to "keep_connected", "value" to value))
        viewModelScope.launch {
            dependencies.appPreferencesStore.setAutoReconnectEnabled(value)
        }
    }

    /**
     * Stats are recounted after the write; the debugFileLoggingEnabled collector recounts again
     * when the stored flag emits.
     */
    fun setDebugFileLoggingEnabled(value: Boolean) {
        viewModelScope.launch {
            dependencies.appPreferencesStore.setDebugFileLoggingEnabled(value)
            refreshDebugLogStats()
        }
    }

    /**
     * Reads file count and total size straight from the store on the caller's thread, without
     * suspending.
     */
    fun refreshDebugLogStats() {
        mutableUiState.value = mutableUiState.value.copy(
            debugLogFileCount = dependencies.appPreferencesStore.debugLogFiles().size,
            debugLogTotalBytes = dependencies.appPreferencesStore.debugLogTotalSizeBytes()
        )
    }

    fun clearDebugLogs() {
        viewModelScope.launch {
            dependencies.appPreferencesStore.clearDebugLogs()
            refreshDebugLogStats()
        }
    }

    /**
     * Takes the Authenticated session at launch and skips the read for any other state; a failure
     * only sets errorMessage and leaves the device list in place.
     */
    fun refreshDevices() {
        viewModelScope.launch {
            val session = dependencies.sessionRepository.sessionState.value as? SessionState.Authenticated
                ?: return@launch
            runRead(ReadOperation.DEVICES, { message ->
                mutableUiState.update { it.copy(errorMessage = message) }
            }) { ensureCurrent ->
                refreshDevices(session, ensureCurrent)
            }
        }
    }


    /**
     * Only an Authenticated session logs out, and only after the VPN stop succeeded; a failed stop
     * leaves every store untouched.
     */
    fun logout() {
        viewModelScope.launch {
            val state = dependencies.sessionRepository.sessionState.value
            if (state !is SessionState.Authenticated) {
                return@launch
            }
            if (!stopAccountSession()) {
                return@launch
            }
            try {
                // The hint is masked from the session email, falling back to the profile email
                // when the first gives null.
                dependencies.appPreferencesStore.setLoggedOutAccountEmailHint(
                    maskAccountEmail(state.email) ?: maskAccountEmail(mutableUiState.value.profile?.email),
                )
                // Local stores are cleared before the auth logout, and completeSessionInvalidation
                // runs only after every step succeeded; any exception in between marks the
                // invalidation failed instead.
                dependencies.notificationCenterRepository.clear()
                dependencies.trafficSyncRepository.clear()
                dependencies.subscriptionRepository.clear()
                dependencies.vpnController.setTrafficExhaustionDisconnect(false)
                dependencies.vpnController.setPendingCompensation(false)
                dependencies.authRepository.logout()
                dependencies.completeSessionInvalidation()
                mutableUiState.value = mutableUiState.value.copy(
                    profile = null,
                    trafficSyncState = TrafficSyncState(),
                    errorMessage = null,
                )
            } catch (cause: Exception) {
                // Cancellation is rethrown so failSessionInvalidation and the error message follow
                // only real failures.
                if (cause is CancellationException) throw cause
                dependencies.failSessionInvalidation()
                mutableUiState.update {
                    it.copy(errorMessage = safeAccountFailureMessage(cause))
                }
            }
        }
    }

    // Returns true once the VPN session is stopped; otherwise reports the failure in the UI state.
    private suspend fun stopAccountSession(): Boolean {
        try {
            dependencies.stopForSessionInvalidation()
            return true
        } catch (cause: Exception) {
            if (cause is CancellationException) throw cause
            // The failed stop is reported to the invalidation tracking before the waiting reads
            // are joined and the message is set.
            dependencies.failSessionInvalidation()
        }
        // A read that waited behind the stop ends first, so its success does not clear the message.
        readJobs.values.toList().joinAll()
        mutableUiState.update {
            it.copy(
                errorMessage = localized(
                    english = "Could not disconnect VPN. Please try again.",
                    arabic = "تعذر قطع اتصال VPN. يرجى المحاولة مرة أخرى.",
                    chinese = "断开失败，请重试",
                    persian = "قطع اتصال VPN ممکن نشد. دوباره تلاش کنید.",
                    turkish = "VPN bağlantısı kesilemedi. Lütfen tekrar deneyin.",
                ),
            )
        }
        // False tells logout and deleteAccount to stop, with the error message already in place.
        return false
    }


    /**
     * The flag guards against a double tap; it is set before the call and cleared after the
     * failure handling.
     */
    fun continueWithSameAccount() {
        if (mutableUiState.value.isContinuingSameAccount) return
        viewModelScope.launch {
            mutableUiState.value = mutableUiState.value.copy(
                isContinuingSameAccount = true,
                errorMessage = null,
            )
            runCatching {
                dependencies.continueWithSameAccount()
            }.onFailure { error ->
                // Email login prompts are handled elsewhere and are not shown as an error here.
                if (error is EmailLoginRequiredException) return@onFailure
                val message = error.message.orEmpty()
                // Matches the conflict by text in underscore or spaced form, ignoring case, so
                // "DEVICE_OWNER_CONFLICT" in a message is caught.
                val deviceOwnerConflict =
                    message.contains("device_owner_conflict", ignoreCase = true) ||
                        message.contains("device owner conflict", ignoreCase = true)
                val safeError = if (deviceOwnerConflict) {
                    localized(
                        "This device is already linked to another account. Delete that account first or use another device.",
                        "هذا الجهاز مرتبط بحساب آخر. احذف ذلك الحساب أولًا أو استخدم جهازًا آخر.",
                        "此设备已绑定其他账号，请先删除账户或使用其他设备",
                        "این دستگاه به حساب دیگری متصل است. ابتدا آن حساب را حذف کن یا از دستگاه دیگری استفاده کن.",
                        "Bu cihaz başka bir hesaba bağlı. Önce o hesabı silin veya başka bir cihaz kullanın.",
                    )
                } else {
                    // Every other failure gets a classified notice message; no session snapshot is
                    // passed, so only cancellation is checked.
                    safeAccountFailureMessage(error)
                }
                mutableUiState.value = mutableUiState.value.copy(
                    errorMessage = safeError,
                )
            }
            mutableUiState.value = mutableUiState.value.copy(
                isContinuingSameAccount = false,
            )
        }
    }

    /**
     * The snapshot is taken before launch; deletion needs a session that is not LoggedOut and a
     * successful VPN stop.
     */
    fun deleteAccount() {
        val requestSession = sessionSnapshots.currentSessionSnapshot()
        viewModelScope.launch {
            requireCurrentWriteSession(requestSession)
            if (!accountDeletionAvailable(dependencies.sessionRepository.sessionState.value)) return@launch
            mutableUiState.value = mutableUiState.value.copy(isDeleting = true, errorMessage = null)
            // The failed stop already set its message, so only isDeleting is reset here.
            if (!stopAccountSession()) {
                mutableUiState.update { it.copy(isDeleting = false) }
                return@launch
            }
            // The server deletion is attempted once; a failure marks the invalidation failed and
            // leaves local data in place.
            runCatching {
                requireCurrentWriteSession(requestSession)
                dependencies.profileRepository.deleteAccount()
            }
                .onFailure { failure ->
                    dependencies.failSessionInvalidation()
                    // A read still under way ends first, so its success does not clear the message.
                    readJobs.values.toList().joinAll()
                    val message = safeAccountFailureMessage(failure, requestSession)
                    mutableUiState.value = mutableUiState.value.copy(isDeleting = false, errorMessage = message)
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
            dependencies.vpnController.setTrafficExhaustionDisconnect(false)
            requireCurrentWriteSession(requestSession)
            dependencies.vpnController.setPendingCompensation(false)
            requireCurrentWriteSession(requestSession)
            // Both the masked hint and the last login email are cleared, unlike logout, which
            // stores a masked hint.
            dependencies.appPreferencesStore.setLoggedOutAccountEmailHint(null)
            dependencies.appPreferencesStore.setLastLoginEmail(null)
            dependencies.authRepository.logout()
            dependencies.completeSessionInvalidation()
            // Stops here if the coroutine was cancelled during the steps above.
            currentCoroutineContext().ensureActive()
            // Reset the account UI only once the session has reached the logged-out state.
            if (dependencies.sessionRepository.sessionState.value == SessionState.LoggedOut) {
                mutableUiState.value = mutableUiState.value.copy(
                    profile = null,
                    trafficSyncState = TrafficSyncState(),
                    isDeleting = false,
                    errorMessage = null,
                )
                // The guest session rebuild is requested only after the UI reset, and only when
                // logged out.
                dependencies.requestGuestSessionRebuild()
            }
        }
    }


    /**
     * Names are trimmed and blank ones ignored; after the rename the list is fetched again with
     * the session's serverDeviceId, so devices, count and limit all come from the server.
     */
    fun renameDevice(deviceId: String, name: String) {
        val requestSession = sessionSnapshots.currentSessionSnapshot()
        viewModelScope.launch {
            requireCurrentWriteSession(requestSession)
            val authenticated = (dependencies.sessionRepository.sessionState.value as? SessionState.Authenticated)
                ?: return@launch
            val newName = name.trim()
            if (newName.isBlank()) return@launch

            // activeDeviceActionId is cleared on both the success and failure paths, so this marker never
            // outlives the request.
            mutableUiState.value = mutableUiState.value.copy(
                activeDeviceActionId = deviceId,
                errorMessage = null,
            )
            // A CancellationException from the recheck is caught here as a failure, but
            // safeAccountFailureMessage checks the session again and rethrows, so no error is
            // shown for a replaced session.
            val result = runCatching {
                dependencies.deviceRepository.renameDevice(deviceId, newName)
                requireCurrentWriteSession(requestSession)
                dependencies.deviceRepository.fetchDevices(authenticated.serverDeviceId)
            }

            result.onFailure { failure ->
                mutableUiState.update { it.copy(activeDeviceActionId = null) }
                mutableUiState.value = mutableUiState.value.copy(
                    activeDeviceActionId = null,
                    errorMessage = safeAccountFailureMessage(failure, requestSession),
                )
            }.onSuccess { summary ->
                mutableUiState.update { it.copy(activeDeviceActionId = null) }
                // Only publish the refreshed list if the session is still the one that issued the request.
                requireCurrentWriteSession(requestSession)
                mutableUiState.value = mutableUiState.value.copy(
                    devices = summary.devices,
                    deviceCount = summary.deviceCount,
                    deviceLimit = summary.deviceLimit,
                    activeDeviceActionId = null,
                    errorMessage = null,
                )
            }
        }
    }

    /**
     * Same flow as renameDevice without the name handling: delete, recheck the session, then fetch
     * the list again.
     */
    fun deleteDevice(deviceId: String) {
        val requestSession = sessionSnapshots.currentSessionSnapshot()
        viewModelScope.launch {
            requireCurrentWriteSession(requestSession)
            val authenticated = (dependencies.sessionRepository.sessionState.value as? SessionState.Authenticated)
                ?: return@launch

            mutableUiState.value = mutableUiState.value.copy(
                activeDeviceActionId = deviceId,
                errorMessage = null,
            )
            val result = runCatching {
                dependencies.deviceRepository.deleteDevice(deviceId)
                requireCurrentWriteSession(requestSession)
                dependencies.deviceRepository.fetchDevices(authenticated.serverDeviceId)
            }

            result.onFailure { failure ->
                mutableUiState.update { it.copy(activeDeviceActionId = null) }
                mutableUiState.value = mutableUiState.value.copy(
                    activeDeviceActionId = null,
                    errorMessage = safeAccountFailureMessage(failure, requestSession),
                )
            }.onSuccess { summary ->
                mutableUiState.update { it.copy(activeDeviceActionId = null) }
                // Only publish the refreshed list if the session is still the one that issued the request.
                requireCurrentWriteSession(requestSession)
                mutableUiState.value = mutableUiState.value.copy(
                    devices = summary.devices,
                    deviceCount = summary.deviceCount,
                    deviceLimit = summary.deviceLimit,
                    activeDeviceActionId = null,
                    errorMessage = null,
                )
            }
        }
    }

    /**
     * Picks one of five strings by the current appLanguage through appLocalizedString; the texts
     * are passed by position, so their order must match.
     */
    private fun localized(
        english: String,
        arabic: String,
        chinese: String,
        persian: String,
        turkish: String,
    ): String {
        return appLocalizedString(
            mutableUiState.value.appLanguage,
            english,
            arabic,
            chinese,
            persian,
            turkish,
        )
    }

    /**
     * Clears the notice and the error message together.
     */
    fun dismissNetworkNotice() {
        mutableUiState.update {
            it.copy(
                errorMessage = null,
                networkNotice = null,
            )
        }
    }

    /**
     * The manual retry replays every pending read of the current generation, whatever its failure
     * code.
     */
    fun retryNetworkReads() {
        retryNetworkReads(automatic = false)
    }



    /**
     * Does nothing unless ONLINE. Automatic mode replays only N1, N2 and N3 failures; manual mode
     * replays all. Example: pending PROFILE with A1 and DEVICES with N3 gives DEVICES alone when
     * automatic and both when manual.
     */
    private fun retryNetworkReads(automatic: Boolean) {
        if (dependencies.networkState.value != BootstrapNetworkState.ONLINE) return
        val currentSession = sessionSnapshots.currentSessionSnapshot()
        val retryOperations = pendingReads
            .filterValues { pendingRead ->
                val networkFailure = setOf(
                    BootstrapFailureCode.N1,
                    BootstrapFailureCode.N2,
                    BootstrapFailureCode.N3,
                ).contains(pendingRead.code)
                pendingRead.session.isSameAuthorityGeneration(currentSession) &&
                    (!automatic || networkFailure)
            }
            .keys
            .toList()
        // Entries from another authority generation are dropped whether or not they were chosen,
        // so they never replay under a new session.
        pendingReads.keys.toList().forEach { operation ->
            val session = pendingReads[operation]?.session
            if (session == null || !session.isSameAuthorityGeneration(currentSession)) {
                pendingReads.remove(operation)
            }
        }
        retryReadOperations(retryOperations)
    }

    /**
     * Entries are removed before reissuing, so a read that fails again records a fresh one; each
     * public refresh checks its own preconditions, e.g. DEVICES does nothing unless Authenticated.
     */
    private fun retryReadOperations(operations: List<ReadOperation>) {
        operations.forEach(pendingReads::remove)
        operations.forEach { operation ->
            when (operation) {
                ReadOperation.PROFILE -> refreshProfile()
                ReadOperation.DEVICES -> refreshDevices()
                ReadOperation.PREFERENCES -> refreshCommunicationPreferences()
                ReadOperation.TEMPLATES -> refreshRoutingTemplates()
                ReadOperation.PLANS -> loadDirectCheckoutPlans()
            }
        }
    }

    // Runs one protected read, replacing any earlier job for the same operation and
    // recording failures so they can be retried once the network or session allows it.
    internal suspend fun runRead(
        operation: ReadOperation,
        onFailure: (String) -> Unit,
        read: suspend (() -> Unit) -> Unit,
    ) {
        // Every later check in this read compares against this snapshot.
        val requestSession = sessionSnapshots.currentSessionSnapshot()
        // The caller's Job is what gets stored, replaced and checked; outside a coroutine with a
        // Job, error throws IllegalStateException.
        val job = currentCoroutineContext()[Job]
            ?: error("Account read needs a coroutine")
        // put returns the job it replaced, which is cancelled unless it is this same job, so the
        // newest read of an operation always wins.
        readJobs.put(operation, job)?.takeIf { it !== job }?.cancel()
        val revisionAtStart = networkRevision
        try {
            job.requireCurrent(requestSession)
            // With no token and either a stored logged-out hint or a login-required reason, the
            // read is dropped quietly: no pending entry, no notice, and the loading flags cleared.
            val missingSession = requestSession.token.isNullOrBlank() &&
                (dependencies.appPreferencesStore.loggedOutAccountEmailHint.first() != null ||
                    dependencies.appPreferencesStore.loginRequiredReason.first() != null)
            if (missingSession) {
                pendingReads.remove(operation)
                mutableUiState.update { state ->
                    state.copy(
                        isLoading = false,
                        directCheckout = state.directCheckout.copy(isLoading = false),
                        communicationPreferencesLoading = false,
                    )
                }
                return
            }
            val networkState = dependencies.networkState.value
            // When not ONLINE the read is never called: OFFLINE maps to DeviceNetworkState.OFFLINE
            // and any other state to LIMITED, and the catch below records the failure.
            if (networkState != BootstrapNetworkState.ONLINE) {
                throw DeviceNetworkUnavailableException(
                    when (networkState) {
                        BootstrapNetworkState.OFFLINE -> DeviceNetworkState.OFFLINE
                        else -> DeviceNetworkState.LIMITED
                    },
                )
            }
            // The read receives a check to call after its suspending steps; it throws
            // CancellationException once the job is cancelled or the generation changed.
            read { job.requireCurrent(requestSession) }
            job.requireCurrent(requestSession)
            // The notice is dismissed only when this success leaves no failed read pending, so one
            // failing operation keeps its notice while others succeed.
            pendingReads.remove(operation)
            if (pendingReads.isEmpty()) {
                dismissNetworkNotice()
            }
        } catch (error: CancellationException) {
            // Cancellation, including a session change caught by requireCurrent, is rethrown
            // without recording a failure.
            throw error
        } catch (throwable: Throwable) {
            // A failure under a replaced session turns into cancellation here and leaves no
            // pending entry.
            job.requireCurrent(requestSession)
            val failureCode = classifyAccountFailure(throwable)
            job.requireCurrent(requestSession)
            // Recorded before onFailure, which receives the notice text built with
            // automaticRecovery set.
            pendingReads[operation] = PendingRead(failureCode, requestSession)
            onFailure(publishAccountFailure(failureCode, automaticRecovery = true))
            // A network failure is stale when the network changed during the request and is ONLINE
            // again, since the recovery retry ran before this entry existed; the notice is
            // dismissed and all pending reads replayed. Example: revision 4 at start, 6 at
            // failure, now ONLINE, code N2.
            if (failureCode in setOf(BootstrapFailureCode.N1, BootstrapFailureCode.N2, BootstrapFailureCode.N3) &&
                dependencies.networkState.value == BootstrapNetworkState.ONLINE &&
                networkRevision != revisionAtStart
            ) {
                dismissNetworkNotice()
                retryNetworkReads()
            }
            if (failureCode == BootstrapFailureCode.N3 && serviceReadRetryJob?.isActive != true) {
                serviceReadRetryJob = viewModelScope.launch {
                    // The wait doubles each round up to the cap: 15 s, 30 s, 60 s, then 120 s for
                    // every later round.
                    var delayMillis = 15_000L
                    while (true) {
                        delay(delayMillis)
                        // Ends when the network is not ONLINE or no N3 entry of the current
                        // generation is left; a later N3 failure may start a new loop.
                        if (dependencies.networkState.value != BootstrapNetworkState.ONLINE ||
                            pendingReads.none { (_, pendingRead) ->
                                pendingRead.code == BootstrapFailureCode.N3 &&
                                    pendingRead.session.isSameAuthorityGeneration(
                                        sessionSnapshots.currentSessionSnapshot(),
                                    )
                            }
                        ) {
                            break
                        }
                        // Automatic mode replays only N1, N2 and N3 entries, leaving other
                        // failures for a manual retry.
                        retryNetworkReads(automatic = true)
                        delayMillis = min(delayMillis * 2, 120_000L)
                    }
                }
            }
        } finally {
            // Removes only its own entry, so a newer job that replaced this one keeps its slot.
            if (readJobs[operation] === job) readJobs.remove(operation)
        }
    }

    /**
     * Checks the read's Job rather than the caller's context, and throws CancellationException
     * both when that job is cancelled and when the authority generation changed, so stale reads
     * end like cancelled ones.
     */
    private fun Job.requireCurrent(snapshot: RequestSessionSnapshot) {
        ensureActive()
        if (!snapshot.isSameAuthorityGeneration(sessionSnapshots.currentSessionSnapshot())) {
            throw CancellationException("Account session changed during read")
        }
    }

    /**
     * The write-side check, run against the calling coroutine's context instead of a stored Job.
     */
    private suspend fun requireCurrentWriteSession(requestSession: RequestSessionSnapshot) {
        currentCoroutineContext().ensureActive()
        if (!requestSession.isSameAuthorityGeneration(sessionSnapshots.currentSessionSnapshot())) {
            throw CancellationException("Account session changed during write result handling")
        }
    }


    /**
     * With a snapshot, the session is checked before and after classifying, so no message is built
     * for a replaced session; without one only cancellation is checked.
     */
    private suspend fun safeAccountFailureMessage(
        failure: Throwable,
        requestSession: RequestSessionSnapshot? = null,
    ): String {
        requestSession?.let { requireCurrentWriteSession(it) }
        val code = classifyAccountFailure(failure)
        coroutineContext.ensureActive()
        requestSession?.let { requireCurrentWriteSession(it) }
        return publishAccountFailure(code)
    }

    /**
     * Order decides the code: the injected classifier wins, then clock suspicion as T1, then
     * device network state, then timeout, then HTTP 5xx, else A1. Example: with no classifier
     * match and no clock suspicion, a 503 while ONLINE gives S2 and the same 503 while LIMITED
     * gives N2.
     */
    private suspend fun classifyAccountFailure(failure: Throwable): BootstrapFailureCode {
        val failureCancellation = failure as? CancellationException
        // A cancellation is rethrown instead of being classified, so callers never turn it into a
        // notice.
        if (failureCancellation != null) {
            throw failureCancellation
        }
        // Every check below runs on the converted failure, not on the original throwable.
        val apiFailure = failure.toBackendApiException()
        dependencies.networkFailureClassifier?.classify(apiFailure)?.let { return it }
        if (SystemClockSuspicion.isSuspected(apiFailure)) return BootstrapFailureCode.T1
        return when {
            dependencies.networkState.value == BootstrapNetworkState.OFFLINE -> BootstrapFailureCode.N1
            dependencies.networkState.value == BootstrapNetworkState.LIMITED -> BootstrapFailureCode.N2
            apiFailure is SocketTimeoutException -> BootstrapFailureCode.N4
            apiFailure is BackendApiException && apiFailure.statusCode in (500..599) -> BootstrapFailureCode.S2
            else -> BootstrapFailureCode.A1
        }
    }

    /**
     * S1 builds its notice here with the SERVICE_MAINTENANCE help article; every other code goes
     * through networkFailureNotice. The text is returned even when the notice itself is throttled.
     */
    private fun publishAccountFailure(
        code: BootstrapFailureCode,
        automaticRecovery: Boolean = false,
    ): String {
        val notice = if (code == BootstrapFailureCode.S1) {
            NetworkFailureNotice(
                code = code.name,
                title = localized("Service maintenance","صيانة الخدمة","服务维护中","سرویس در حال نگهداری است","Hizmet bakımı"),
                message = localized("Please try again shortly.","حاول بعد قليل.","请稍后再试。","کمی بعد دوباره تلاش کنید.","Lütfen biraz sonra tekrar deneyin."),
                helpArticle = HelpArticle.SERVICE_MAINTENANCE,
            )
        } else {
            networkFailureNotice(code.name, mutableUiState.value.appLanguage, automaticRecovery = automaticRecovery)
        }
        // Monotonic milliseconds from nanoTime, so changes of the wall clock do not bend the
        // throttle.
        val now = System.nanoTime() / 1_000_000L
        // A notice with the same code that is no longer shown is not raised again within 10 seconds.
        val tooRecent = lastNoticeCode == code.name &&
            mutableUiState.value.networkNotice?.code != code.name &&
            lastNoticeAt != Long.MIN_VALUE &&
            now - lastNoticeAt < 10_000L
        // Example: N1 published at 1000 ms and dismissed comes back at 6000 ms: throttled; at
        // 12000 ms: shown. An N1 still on screen is replaced at once.
        if (!tooRecent) {
            mutableUiState.update { it.copy(networkNotice = notice) }
            lastNoticeCode = code.name
            lastNoticeAt = now
        }
        // Title and message are joined by a full-width full stop with no space.
        return "${notice.title}。${notice.message}"
    }
}

fun maskAccountEmail(email: String?): String? {
    val normalized = email?.trim()?.takeIf { it.contains('@') } ?: return null
    val separator = normalized.indexOf('@')
    // Trimming runs first, so leading spaces never count as the first character.
    if (separator <= 0) return null
    return normalized.take(1) + "***" + normalized.substring(separator)
}

/**
 * The snapshot is fetched before the update, and update replaces only trafficSyncState, so other
 * fields changed during the fetch are kept.
 */
internal suspend fun MutableStateFlow<AccountUiState>.refreshTrafficUsageState(
    snapshotProvider: suspend () -> TrafficSyncState,
) {
    val trafficState = snapshotProvider()
    update { it.copy(trafficSyncState = trafficState) }
}

/**
 * Any session state except LoggedOut allows deletion, not only Authenticated.
 */
fun accountDeletionAvailable(session: SessionState): Boolean = session !is SessionState.LoggedOut

/**
 * True only when all three hold; the channel is compared ignoring case, so "Direct" counts and any
 * other channel does not.
 */
fun isDirectCheckoutFeatureEnabled(
    distributionChannel: String,
    externalCheckoutEnabled: Boolean,
    remoteFlagEnabled: Boolean,
): Boolean = externalCheckoutEnabled &&
    distributionChannel.equals("direct", ignoreCase = true) &&
    remoteFlagEnabled
