/*
 * Holds the account and VPN screen state in one MutableStateFlow and keeps it in step with the
 * injected dependencies. The init block subscribes to network, auth, sync, settings, device,
 * billing and routing flows. Their emissions either cache a value in a field or start a profile
 * sync, a device refresh, a connection refresh or a retry of failed reads. Reads go through
 * fetchAccount, which keeps one job per ReadKind and records each failure with its session in
 * pendingDisconnects. toErrorState and buildStatusMessage turn failures into a notice, and
 * removeStaleEntries later replays the recorded failures through handleActions once online,
 * dropping those from another session.
 */
package app.session2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.TaggedWrapper
import app.bootstrap.ConnectivityStatus
import app.bootstrap.ErrorCode
import app.model.CommunicationPreferencesChange
import app.model.LoggedOutState
import app.model.NoticeAction
import app.model.RoutingMode
import app.network.dto.ApiErrorException
import app.network.dto.ErrorUtils
import app.network.dto.NetworkState
import app.network.dto.NetworkStateException
import app.network.dto.RequestSessionSnapshot
import app.network.dto.SslClockSkewDetector
import app.proxy.nodes.ConnectConfig
import app.billing.RoutingRepository
import app.settings.observeSettingsChanges
import app.storage.DiagnosticLogs
import app.support.applyRoutingRules
import app.support.buildErrorNotice
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The ViewModel owns the state flow that ConnectConfig also receives, so both write the same
 * AccountUiState; stateFlow is the read-only view of it for observers.
 */
class AccountSessionViewModel(
    val dependencies: AccountDependencies,
) : ViewModel() {
    val state = MutableStateFlow(AccountUiState())
    /**
     * ConnectConfig gets the scope, the shared state and two callbacks. One turns a write error
     * into a message through describeWriteError with a null session, so no session check runs; the
     * other runs disconnectVpn.
     */
    val connectionManager = ConnectConfig(
        viewModelScope,
        state,
        dependencies,
        { error: Throwable -> describeWriteError(error, null) },
        { disconnectVpn() }
    )
    val accountRepository = TaggedWrapper(dependencies.accountStore)
    /**
     * Replaced whenever authState emits.
     */
    var currentSession: RequestSessionSnapshot = accountRepository.getUserState()
    /**
     * Updated by the first collector in init.
     */
    var connectivity: ConnectivityStatus = dependencies.networkStatus.value
    /**
     * Failed reads keyed by kind, each with its mapped ErrorCode and the session it ran under. A
     * later success of the same kind removes its entry. Insertion order is kept, so replays run in
     * the order the failures were recorded.
     */
    val pendingDisconnects = linkedMapOf<ReadKind, PendingRead>()
    /**
     * The job currently running each kind of read; fetchAccount cancels the earlier job when a new
     * read of the same kind starts.
     */
    val readJobs = linkedMapOf<ReadKind, Job>()
    /**
     * Monotonic millisecond time of the last notice put into state by buildStatusMessage.
     * MIN_VALUE means none yet, and the dismissal check tests for it before subtracting, so the
     * difference cannot overflow.
     */
    var lastStatusTime = Long.MIN_VALUE
    val stateFlow: StateFlow<AccountUiState> = state.asStateFlow()
    /**
     * Job that waits for ONLINE after an N3 failure; fetchAccount starts a new one only when none
     * is active.
     */
    var syncJob: Job? = null
    var lastStatusName: String? = null
    /**
     * Copied from syncStatus.lastSyncSuccessAt; fetchAccount compares it before and after a failed
     * read to tell whether a sync finished meanwhile.
     */
    var lastSyncId = 0L
    /**
     * Mirrors trafficSyncEnabled; handleActions only retries a TRAFFIC read while it is true.
     */
    var pendingRefresh = false

    init {
        viewModelScope.launch {
            dependencies.networkStatus.collect { status ->
                connectivity = status
                // Coming back online retries only reads recorded with N1, N2 or N3.
                if (status == ConnectivityStatus.ONLINE) {
                    removeStaleEntries(onlyFailed = true)
                }
            }
        }
        viewModelScope.launch {
            dependencies.accountStore.authState.collect {
                currentSession = accountRepository.getUserState()
            }
        }
        viewModelScope.launch {
            dependencies.syncStatus.collect { status ->
                lastSyncId = status.lastSyncSuccessAt
            }
        }
        viewModelScope.launch {
            dependencies.trafficSyncEnabled.collect { enabled ->
                pendingRefresh = enabled
            }
        }
        // The initial profile load and a silent connection refresh both start as soon as the
        // ViewModel is created.
        viewModelScope.launch {
            ensureProfileLoaded()
        }
        viewModelScope.launch {
            connectionManager.refresh(showErrors = false)
        }
        // Any change to settings, to whether an active profile exists, or to the UI language
        // triggers a silent connection refresh. distinctUntilChanged keeps other state updates
        // from doing so. The Triple only groups the values, and the handler ignores it.
        combine(
            observeSettingsChanges(dependencies.settings),
            dependencies.settings.activeProfileId.map { it != null },
            state.map { it.language }.distinctUntilChanged()
        ) { settings, hasProfile, language ->
            Triple(settings, hasProfile, language)
        }
            .onEach { connectionManager.refresh(showErrors = false) }
            .launchIn(viewModelScope)
        // The eleven sources are grouped in nested combines and joined as lists, because the typed
        // combine overloads stop at five flows. Nothing is emitted until every source has emitted
        // once; after that, any emission retries the failed network reads. The cast throws at
        // construction if routing is not a RoutingRepository.
        combine(
            combine(
                combine(
                    dependencies.accountStore.authState,
                    dependencies.settings.appearance,
                    dependencies.devices.list,
                    dependencies.settings.deviceSettings
                ) { authState, appearance, devices, deviceSettings ->
                    listOf(authState, appearance, devices, deviceSettings)
                },
                combine(
                    dependencies.devices.status,
                    dependencies.settings.languagePreference,
                    dependencies.settings.notificationSettings
                ) { status, language, notifications ->
                    listOf(status, language, notifications)
                }
            ) { first, second -> first + second },
            combine(
                dependencies.settings.trafficSettings,
                dependencies.settings.diagnosticsSettings,
                (dependencies.routing as RoutingRepository).activeRules,
                dependencies.subscription.state
            ) { traffic, diagnostics, rules, subscription ->
                listOf(traffic, diagnostics, rules, subscription)
            }
        ) { first, second -> first + second }
            .onEach { removeStaleEntries(onlyFailed = true) }
            .launchIn(viewModelScope)
        // Billing updates and account events each start a profile sync, and device selection
        // changes refresh devices.
        dependencies.billing.updates
            .onEach { startSync() }
            .launchIn(viewModelScope)
        dependencies.settings.accountEvents
            .onEach { startSync() }
            .launchIn(viewModelScope)
        dependencies.devices.selection
            .onEach { startReconnect() }
            .launchIn(viewModelScope)
        // Each device settings change refreshes the connection silently.
        dependencies.settings.deviceSettings
            .onEach { connectionManager.refresh(showErrors = false) }
            .launchIn(viewModelScope)
        // Log count and size are computed once at start-up; later changes need another call to
        // refreshDiagnosticLogs.
        viewModelScope.launch {
            refreshDiagnosticLogs()
        }
    }

    /**
     * Returns true when the dependency disconnects without throwing. On failure it refreshes the
     * VPN state and shows a localized error instead of rethrowing, and returns false.
     */
    suspend fun disconnectVpn(): Boolean {
        return try {
            dependencies.disconnectVpn()
            true
        } catch (t: Exception) {
            // The catch covers Exception, so cancellation is rethrown here to keep the calling
            // coroutine's cancellation working.
            if (t is CancellationException) {
                throw t
            }
            dependencies.refreshVpnState()
            state.update {
                it.copy(
                    errorMessage = defmessage(
                        en = "Could not disconnect VPN. Please try again.",
                        ar = "\u062a\u0639\u0630\u0631 \u0642\u0637\u0639 \u0627\u062a\u0635\u0627\u0644 VPN. \u064a\u0631\u062c\u0649 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649.",
                        zh = "\u65ad\u5f00\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5",
                        fa = "\u0642\u0637\u0639 \u0627\u062a\u0635\u0627\u0644 VPN \u0645\u0645\u06a9\u0646 \u0646\u0634\u062f. \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
                        tr = "VPN ba\u011flant\u0131s\u0131 kesilemedi. L\u00fctfen tekrar deneyin."
                    )
                )
            }
            false
        }
    }

    /**
     * Throws instead of returning, so a read stops as soon as its job is cancelled or the
     * signed-in identity differs from the one it began with. Both cases surface as cancellation,
     * which fetchAccount rethrows rather than turning into an error notice.
     */
    @OptIn(InternalCoroutinesApi::class)
    fun ensureSessionActive(
        currentJob: Job,
        session: RequestSessionSnapshot
    ) {
        if (!currentJob.isActive) {
            throw currentJob.getCancellationException()
        }
        if (!ErrorUtils.isSameIdentity(session, accountRepository.getUserState())) {
            throw CancellationException("Account session changed during read")
        }
    }

    /**
     * Each argument is passed through as given, with null as the default for the ones left out.
     */
    fun resetActiveSession(
        inAppGrowthEnabled: Boolean? = null,
        pushGrowthEnabled: Boolean? = null,
        emailGrowthEnabled: Boolean? = null
    ) {
        applyCommunicationPreferences(
            CommunicationPreferencesChange(
                inAppGrowthEnabled,
                pushGrowthEnabled,
                emailGrowthEnabled
            )
        )
    }

    /**
     * Rules are loaded and applied before state changes, so a failed load or apply throws to the
     * caller and leaves routingMode unchanged.
     */
    suspend fun setRoutingMode(mode: RoutingMode) {
        val rules = dependencies.routingRulesSource.load()
        applyRoutingRules(dependencies.routing, rules)
        state.value = state.value.copy(
            routingMode = mode,
            routingRules = rules,
            errorMessage = null
        )
    }

    /**
     * Checks run in a fixed order and the first match wins: classifier result, clock skew,
     * OFFLINE, LIMITED, socket timeout, then HTTP status. Example, with the classifier returning
     * null: an ApiErrorException with status 503 while ONLINE gives S2 and a 401 gives A1. The
     * same 503 while OFFLINE gives N1, because connectivity is checked first.
     */
    suspend fun toErrorState(error: Throwable): ErrorCode {
        if (error is CancellationException) {
            throw error
        }
        // Every check below uses the normalized error, not the original throwable.
        val normalizedError = ErrorUtils.toRetryableError(error)
        // errorClassifier is optional; a null classifier or a null result falls through to the
        // checks below.
        val clockSkewStatus = dependencies.errorClassifier?.classify(normalizedError)
        if (clockSkewStatus != null) {
            return clockSkewStatus
        }
        if (SslClockSkewDetector.isClockSkewFailure(normalizedError)) {
            return ErrorCode.T1
        }
        if (dependencies.networkStatus.value == ConnectivityStatus.OFFLINE) {
            return ErrorCode.N1
        }
        if (dependencies.networkStatus.value == ConnectivityStatus.LIMITED) {
            return ErrorCode.N2
        }
        if (normalizedError is SocketTimeoutException) {
            return ErrorCode.N4
        }
        if (normalizedError is ApiErrorException) {
            return when (normalizedError.statusCode) {
                in 500..599 -> ErrorCode.S2
                else -> ErrorCode.A1
            }
        }
        return ErrorCode.A1
    }

    fun clearErrors() {
        state.update {
            it.copy(
                errorDetails = null,
                errorMessage = null,
                notice = null
            )
        }
    }

    /**
     * Picks among the translations by the language held in state at call time.
     */
    fun defmessage(en: String, ar: String, zh: String, fa: String, tr: String): String {
        return LocalizedText.select(state.value.language, en, ar, zh, fa, tr)
    }

    /**
     * Builds the notice for a status and returns its title and message joined by a separator. The
     * notice is put into state unless it repeats one that was just dismissed. S1 gets a fixed
     * maintenance notice; every other status comes from buildErrorNotice.
     */
    fun buildStatusMessage(status: ErrorCode, allowRetry: Boolean): String {
        val notice = if (status == ErrorCode.S1) {
            Notice(
                status.name,
                defmessage(
                    en = "Service maintenance",
                    ar = "\u0635\u064a\u0627\u0646\u0629 \u0627\u0644\u062e\u062f\u0645\u0629",
                    zh = "\u670d\u52a1\u7ef4\u62a4\u4e2d",
                    fa = "\u0633\u0631\u0648\u06cc\u0633 \u062f\u0631 \u062d\u0627\u0644 \u0646\u06af\u0647\u062f\u0627\u0631\u06cc \u0627\u0633\u062a",
                    tr = "Hizmet bak\u0131m\u0131"
                ),
                defmessage(
                    en = "Please try again shortly.",
                    ar = "\u062d\u0627\u0648\u0644 \u0628\u0639\u062f \u0642\u0644\u064a\u0644.",
                    zh = "\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002",
                    fa = "\u06a9\u0645\u06cc \u0628\u0639\u062f \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
                    tr = "L\u00fctfen biraz sonra tekrar deneyin."
                ),
                NoticeAction.SERVICE_MAINTENANCE,
                allowRetry
            )
        } else {
            buildErrorNotice(status.name, state.value.language, allowRetry)
                .copy(retryable = allowRetry || status == ErrorCode.T1)
        }
        // nanoTime is monotonic, so dividing by a million gives milliseconds that wall-clock
        // changes do not affect.
        val now = System.nanoTime() / 1000000L
        // A notice for the same status that is no longer shown is not brought back within ten seconds.
        val recentlyDismissed = lastStatusName == status.name &&
            state.value.notice?.key != status.name &&
            lastStatusTime != Long.MIN_VALUE &&
            now - lastStatusTime < 10000L
        // Example: an N1 notice is shown at 1000 ms and then cleared by clearErrors. Another N1 at
        // 5000 ms is suppressed because 4000 is under 10000; at 12000 ms it is shown again. When a
        // notice is suppressed, the timestamp is not refreshed either.
        if (!recentlyDismissed) {
            state.update { it.copy(notice = notice) }
            lastStatusName = status.name
            lastStatusTime = now
        }
        // The text is returned even when the notice is suppressed, so callers still get a message
        // for their own error fields.
        return notice.title + "\u3002" + notice.message
    }

    /**
     * Counts the diagnostic log files and sums their lengths in bytes.
     */
    fun refreshDiagnosticLogs() {
        val current = state.value
        val count = DiagnosticLogs.listFiles(dependencies.settings.context).size
        val context = dependencies.settings.context
        var totalSize = 0L
        for (file in DiagnosticLogs.listFiles(context)) {
            totalSize = file.length() + totalSize
        }
        state.value = current.copy(
            diagnosticLogCount = count,
            diagnosticLogSize = totalSize
        )
    }

    /**
     * Launches the device refresh and returns without waiting for it.
     */
    fun startReconnect() {
        viewModelScope.launch {
            dependencies.refreshDevices()
        }
    }

    /**
     * Launches ensureProfileLoaded and returns at once; a second call cancels an unfinished
     * profile read through fetchAccount's job map.
     */
    fun startSync() {
        viewModelScope.launch {
            ensureProfileLoaded()
        }
    }

    /**
     * Skipped entirely while logged out. Otherwise it marks the profile as loading and reads it
     * through fetchAccount, whose error callback both sets the message and ends loading.
     */
    suspend fun ensureProfileLoaded() {
        if (dependencies.accountStore.authState.value == LoggedOutState) {
            return
        }
        state.value = state.value.copy(
            userProfileLoading = true,
            errorMessage = null
        )
        fetchAccount(
            type = ReadKind.PROFILE,
            applyError = { message -> state.update { it.copy(userProfileMessage = message, userProfileLoading = false) } },
            fetch = { scope -> dependencies.syncProfile(scope.session) }
        )
    }

    /**
     * Throws cancellation if the coroutine is cancelled or the signed-in identity changed, so a
     * write result from an earlier session is not reported.
     */
    suspend fun checkWriteResult(session: RequestSessionSnapshot) {
        coroutineContext.ensureActive()
        if (!ErrorUtils.isSameIdentity(session, accountRepository.getUserState())) {
            throw CancellationException("Account session changed during write result handling")
        }
    }

    /**
     * Does nothing unless ONLINE. Entries from other sessions are discarded without retry.
     * Current-session entries are retried: all of them, or only those with N1, N2 or N3 when
     * onlyFailed is set. Example: current-session PROFILE with N1 and CONFIG with A1, plus DEVICES
     * from an old session. With onlyFailed true, PROFILE is replayed, CONFIG stays and DEVICES is
     * dropped.
     */
    fun removeStaleEntries(onlyFailed: Boolean) {
        if (dependencies.networkStatus.value != ConnectivityStatus.ONLINE) {
            return
        }
        // Takes a fresh snapshot, which shadows the field of the same name.
        val currentSession = accountRepository.getUserState()
        val staleKeys = pendingDisconnects
            .filter { (_, pending) ->
                ErrorUtils.isSameIdentity(pending.session, currentSession) && (!onlyFailed || listOf(
                    ErrorCode.N1,
                    ErrorCode.N2,
                    ErrorCode.N3
                ).contains(pending.code))
            }
            .keys
            .toList()
        // Selects the keys whose recorded session no longer matches the current identity.
        val cancelledKeys = pendingDisconnects.keys.toList()
            .filterNot { key ->
                val pending = pendingDisconnects[key]
                pending != null && ErrorUtils.isSameIdentity(pending.session, currentSession)
            }
        cancelledKeys.forEach { key ->
            pendingDisconnects.remove(key)
        }
        handleActions(staleKeys)
    }

    /**
     * Removes all given entries first, then starts one retry per kind. CONFIG and TRAFFIC are
     * launched directly, and TRAFFIC only while pendingRefresh is true, though a skipped TRAFFIC
     * entry is still removed.
     */
    fun handleActions(types: List<ReadKind>) {
        types.forEach { pendingDisconnects.remove(it) }
        types.forEach { type ->
            when (type) {
                ReadKind.PROFILE -> startSync()
                ReadKind.DEVICES -> startReconnect()
                ReadKind.CONFIG -> {
                    viewModelScope.launch { dependencies.refreshConfig() }
                }
                ReadKind.TRAFFIC -> {
                    if (pendingRefresh) {
                        viewModelScope.launch { dependencies.refreshTraffic(false) }
                    }
                }
                ReadKind.CONNECTION -> {
                    connectionManager.refresh(showErrors = false)
                }
            }
        }
    }

    /**
     * Runs one read of the given kind. A newer read of the same kind cancels this one, and a
     * missing token with cached data ends it without a request. A network that is not ONLINE fails
     * it at once. The session is rechecked after the fetch and around error mapping, so results
     * from a changed account end as cancellation.
     */
    suspend fun fetchAccount(
        type: ReadKind,
        applyError: (String) -> Unit,
        fetch: suspend (AccountReadScope) -> Unit
    ) {
        val session = accountRepository.getUserState()
        // Needs a Job in the context to register and cancel the read; without one it throws.
        val job = coroutineContext[Job] ?: throw IllegalStateException("Account read needs a coroutine")
        // Registers this job before cancelling the previous one. The identity check keeps a job
        // that reads twice from cancelling itself.
        val previous = readJobs.put(type, job)
        if (previous != null && previous !== job) {
            previous.cancel()
        }
        // Captured to detect a sync that completes while this read runs.
        val syncIdAtStart = lastSyncId
        try {
            try {
                ensureSessionActive(job, session)
                val token = session.token
                // A blank token with no cached data falls through to the network check and the
                // fetch.
                if (token == null || token.isBlank()) {
                    // Without a token, cached account data ends the read without a request.
                    val cached = dependencies.settings.cachedAccount.first()
                        ?: dependencies.settings.cachedProfile.first()
                    if (cached != null) {
                        pendingDisconnects.remove(type)
                        // Clears all four loading flags, not only the one for this kind.
                        state.update {
                            it.copy(
                                devicesLoading = false,
                                communicationPreferencesSaving = false,
                                accountPanel = it.accountPanel.copy(loading = false),
                                userProfileLoading = false
                            )
                        }
                        return
                    }
                }
                val network = dependencies.networkStatus.value
                if (network != ConnectivityStatus.ONLINE) {
                    // Thrown here so that the catch below maps it like any other failure.
                    throw NetworkStateException(
                        if (network == ConnectivityStatus.OFFLINE) NetworkState.OFFLINE else NetworkState.LIMITED
                    )
                }
                fetch(AccountReadScope(job, session, this))
                // Rechecked after the fetch so a result that arrives after cancellation or an
                // account switch is not counted as a success.
                ensureSessionActive(job, session)
                pendingDisconnects.remove(type)
                // Errors are cleared only once no failed read of any kind remains.
                if (pendingDisconnects.isEmpty()) {
                    clearErrors()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                // Checked before and after mapping because toErrorState is a suspend function; a
                // failure from an old session is never recorded.
                ensureSessionActive(job, session)
                val mapped = toErrorState(t)
                ensureSessionActive(job, session)
                // The entry carries the session, so removeStaleEntries can later retry or drop it.
                pendingDisconnects[type] = PendingRead(mapped, session)
                applyError(buildStatusMessage(mapped, true))
                // A sync finished while this read was running, so failed reads are retried.
                if (listOf(ErrorCode.N1, ErrorCode.N2, ErrorCode.N3).contains(mapped) &&
                    dependencies.networkStatus.value == ConnectivityStatus.ONLINE &&
                    lastSyncId != syncIdAtStart
                ) {
                    // Clears the notice just shown and retries every current-session entry,
                    // including this one.
                    clearErrors()
                    removeStaleEntries(false)
                }
                // Only one waiter is kept; when the network next reports ONLINE, it retries the
                // reads with N1, N2 or N3.
                if (mapped == ErrorCode.N3) {
                    val running = syncJob
                    if (running == null || !running.isActive) {
                        syncJob = viewModelScope.launch {
                            dependencies.networkStatus.first { it == ConnectivityStatus.ONLINE }
                            removeStaleEntries(onlyFailed = true)
                        }
                    }
                }
            }
        } finally {
            // Only the registered job removes its entry, so an older read that finishes late does
            // not unregister the newer read that replaced it.
            if (readJobs[type] === job) {
                readJobs.remove(type)
            }
        }
    }

    /**
     * With a session, the identity is checked before and after mapping, so a write from a previous
     * account yields cancellation instead of a message. Notices built here offer retry only for
     * T1.
     */
    suspend fun describeWriteError(error: Throwable, session: RequestSessionSnapshot?): String {
        if (session != null) {
            checkWriteResult(session)
        }
        val mapped = toErrorState(error)
        coroutineContext.ensureActive()
        if (session != null) {
            checkWriteResult(session)
        }
        return buildStatusMessage(mapped, false)
    }

    /**
     * Ignored when preferences are not loaded or a save is already running, so at most one save is
     * in flight. The session is captured before launching so describeWriteError can reject a
     * result from a switched account.
     */
    fun applyCommunicationPreferences(change: CommunicationPreferencesChange) {
        val source = state.value.communicationPreferences ?: return
        if (state.value.communicationPreferencesSaving) {
            return
        }
        val session = accountRepository.getUserState()
        state.update { it.copy(communicationPreferencesSaving = true) }
        viewModelScope.launch {
            try {
                dependencies.updateCommunicationPreferences(session, source, change)
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                val message = describeWriteError(t, session)
                // If describeWriteError throws cancellation, no message is set, but the finally
                // block still clears the saving flag.
                state.update { it.copy(errorMessage = message) }
            } finally {
                state.update { it.copy(communicationPreferencesSaving = false) }
            }
        }
    }
}
