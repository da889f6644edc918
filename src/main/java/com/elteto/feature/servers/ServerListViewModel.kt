/*
 * Backs the server list screen: it mirrors repository and preference flows into private fields,
 * and each change calls publishState, which rebuilds ServerListUiState through
 * buildServerListUiState and toUiModel. Network reads go through refresh and performRefresh,
 * tagged with a ReadIntent whose generation and read authority must still match before a result is
 * applied. A stale read clears the message instead. A failed read can retry once after an empty
 * list, retry quietly in the background, or be parked in pendingRead until the network returns or
 * the service probe succeeds. The refreshing flag is owned by identity tokens, and
 * recent-connection actions re-check the recent owner and authority after every suspension.
 */
package com.elteto.feature.servers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteto.core.common.AppResult
import com.elteto.core.common.AppTelemetry
import com.elteto.core.common.NetworkErrorDiagnostics
import com.elteto.core.data.EmptyServerListException
import com.elteto.core.model.AutoSelectPlan
import com.elteto.core.model.FreeTrafficQuotaGate
import com.elteto.core.model.GroupedServer
import com.elteto.core.model.GroupedServerSnapshot
import com.elteto.core.model.NetworkAccess
import com.elteto.core.model.PassiveServerLatencySnapshot
import com.elteto.core.model.QuickConnectResolver
import com.elteto.core.model.QuickConnectTarget
import com.elteto.core.model.ServerProtocolEntry
import com.elteto.core.model.ServerSectionOrder
import com.elteto.core.model.SharedNodeAutoConnect
import com.elteto.core.model.androidSupportedOnlineProtocols
import com.elteto.core.model.androidSupportedProtocols
import com.elteto.core.model.brandedProtocolDisplayName
import com.elteto.core.model.isFreeShared
import com.elteto.core.model.isOnline
import com.elteto.core.model.localizedCity
import com.elteto.core.model.localizedFullName
import com.elteto.core.model.localizedNameForLanguageTag
import com.elteto.core.model.serverSectionKey
import com.elteto.core.storage.RecentConnectionEntry
import java.io.IOException
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Collected inputs are copied into the current* fields so publishState can rebuild the whole list
 * synchronously from them whenever any one input changes.
 */
class ServerListViewModel(
    private val dependencies: ServerListDependencies,
) : ViewModel() {
    /**
     * Besides the derived lists, this holds searchText, activeFilter, isRefreshing, message and
     * recentRegionUnavailable, which publishState carries over from the previous value rather than
     * recomputing.
     */
    private val mutableUiState = MutableStateFlow(ServerListUiState())
    private var currentServers: List<GroupedServer> = emptyList()
    private var currentNetworkAccess = NetworkAccess()
    private var currentSpeedTestEnabled = false
    /**
     * failureMessage uses this to avoid repeating a notice: a repeat of the same code while it is
     * set keeps whatever message is already on screen, and a 10 second job clears it.
     */
    private var lastNoticeCode: String? = null
    private var noticeSuppressionJob: Job? = null

    /**
     * currentEphemeralSelectedId takes precedence over this value in resolvedSelectedServerId.
     */
    private var currentPersistedSelectedId: String? = null
    private var currentEphemeralSelectedId: String? = null
    private var currentFreeSharedNodesEnabled: Boolean = false
    private var currentAutoSelectEnabled: Boolean = false
    private var currentHasPremiumAccess: Boolean = false
    private var currentShowSharedOnlyUpgradePrompt: Boolean = false
    /**
     * buildServerListUiState marks auto-select as selected only when the mode equals "auto" and a
     * plan is available and enabled.
     */
    private var currentConnectionMode: String = "auto"
    private var currentAutoConnect: SharedNodeAutoConnect? = null
    private var currentAutoSelect: AutoSelectPlan? = null
    private var currentFavoriteIds: Set<String> = emptySet()
    private var currentPassiveLatencies: Map<String, PassiveServerLatencySnapshot> = emptyMap()
    /**
     * "system" is turned into the device locale tag by resolvedLanguageTag.
     */
    private var currentAppLanguageTag: String = "system"
    /**
     * Seeded from the flow's current value, so a first emission with the same value does not bump
     * networkRevision.
     */
    private var observedNetworkAvailable: Boolean = dependencies.networkAvailable.value
    /**
     * The debounced query actually fed to the search index; uiState.searchText follows each
     * keystroke, while this lags by 150 ms.
     */
    private var appliedSearchText: String = ""
    private val searchIndex = ServerSearchIndex()
    /**
     * sessionState emissions trigger a refresh only when readAuthority() differs from this
     * remembered value.
     */
    private var observedReadAuthority: Any? = dependencies.readAuthority()
    /**
     * Stays null until the first language emission, so the initial value is recorded without
     * resetting freshness or refreshing.
     */
    private var observedAppLanguageTag: String? = null
    private var screenActive: Boolean = false
    /**
     * Incremented by refresh; a ReadIntent is current only while its generation equals this and
     * its authority equals readAuthority().
     */
    private var readGeneration: Long = 0
    private var refreshJob: Job? = null
    private var searchJob: Job? = null
    private var recentActionJob: Job? = null
    /**
     * Identity token of the operation that last set isRefreshing; finishLoading clears the flag
     * only for the matching token, so an older read ending late cannot hide a newer read's
     * spinner.
     */
    private var loadingOwner: Any? = null
    /**
     * 0 means no empty result yet, 1 means one empty result is being retried, 2 means the empty
     * message was shown; only a successful read resets it, so after two empty reads a later empty
     * read skips the 30 second retry.
     */
    private var emptyStreak = 0
    /**
     * Counts quiet background retries for the current refresh; refresh and success reset it, and
     * SERVER_LIST_SILENT_RETRIES caps it.
     */
    private var silentRetries = 0
    /**
     * Intent parked after an N1, N2 or N3 failure; resumePendingRead replays it and the service
     * probe loops while it is still this exact object.
     */
    private var pendingRead: ReadIntent? = null
    private var pendingFailureCode: String? = null
    private var serviceProbeJob: Job? = null
    /**
     * Counts availability changes; performRefresh compares it with the value seen at start to tell
     * whether the network changed during a failing request.
     */
    private var networkRevision: Long = 0
    /**
     * lastSuccessAtMillis, lastSuccessAuthority and lastRequestAtMillis come from monotonicMillis
     * and feed listIsFresh.
     */
    private var lastSuccessAtMillis: Long? = null
    private var lastSuccessAuthority: Any? = null
    private var lastRequestAtMillis: Long? = null


    val uiState: StateFlow<ServerListUiState> = mutableUiState.asStateFlow()
    /**
     * Cleared when a read starts and set to the mapped failure code when a read fails in the
     * foreground path.
     */
    val networkFailureCode: String? get() = currentFailureCode
    private var currentFailureCode: String? = null

    /**
     * Every collector is launched in viewModelScope, so all of them stop when the view model is
     * cleared.
     */
    init {
        viewModelScope.launch {
            dependencies.passiveServerLatencyRepository.restore()
        }

        viewModelScope.launch {
            // combine emits after all five flows have produced a value and again on any later
            // change; the tuple is packed into ServerSnapshotInput for the collector.
            combine(
                dependencies.serverRepository.groupedServerSnapshot,
                dependencies.appPreferencesStore.lastSelectedServerId,
                dependencies.appPreferencesStore.favoriteServerIds,
                dependencies.subscriptionRepository.subscriptionState,
                dependencies.passiveServerLatencyRepository.latencySnapshots,
            ) { grouped, persistedSelectedId, favoriteIds, subscription, passiveLatencies ->
                val servers = grouped.servers
                ServerSnapshotInput(
                    servers = servers,
                    networkAccess = grouped.networkAccess,
                    persistedSelectedId = persistedSelectedId,
                    favoriteIds = favoriteIds,
                    hasPremiumAccess = subscription.hasPremiumAccess,
                    passiveLatencies = passiveLatencies,
                    autoConnect = grouped.autoConnect,
                    autoSelect = grouped.autoSelect,
                )
            }.collect { input ->
                val servers = input.servers
                currentServers = servers
                currentNetworkAccess = input.networkAccess
                currentPersistedSelectedId = input.persistedSelectedId
                currentFavoriteIds = input.favoriteIds
                currentHasPremiumAccess = input.hasPremiumAccess
                // Latencies from the repository are kept only while the speed test is enabled;
                // otherwise items fall back to quality latency.
                currentPassiveLatencies = if (currentSpeedTestEnabled) input.passiveLatencies else emptyMap()
                currentAutoConnect = input.autoConnect
                currentAutoSelect = input.autoSelect
                // This suspends before publishState, so the new list is published only after the
                // latency refresh call returns; it returns at once when the speed test is off.
                refreshPassiveLatency(servers = servers, force = false)
                publishState()
            }
        }

        // The ephemeral id overrides the persisted selection, so each change republishes the
        // selected marker.
        dependencies.serverRepository.ephemeralSelectedServerId
            .onEach { selectedId ->
                currentEphemeralSelectedId = selectedId
                publishState()
            }
            .launchIn(viewModelScope)

        dependencies.appPreferencesStore.freeSharedNodesEnabled
            .onEach { enabled ->
                currentFreeSharedNodesEnabled = enabled ?: false
                publishState()
            }
            .launchIn(viewModelScope)

        dependencies.appPreferencesStore.autoSelectEnabled
            .onEach { enabled ->
                currentAutoSelectEnabled = enabled ?: false
                publishState()
            }
            .launchIn(viewModelScope)

        dependencies.appPreferencesStore.connectionMode
            .onEach { mode ->
                currentConnectionMode = mode
                publishState()
            }
            .launchIn(viewModelScope)

        dependencies.appPreferencesStore.appLanguage
            .onEach { tag ->
                val previousTag = observedAppLanguageTag
                observedAppLanguageTag = tag
                currentAppLanguageTag = tag ?: "system"
                publishState()
                // A real change of language clears the success timestamp so listIsFresh no longer
                // treats the list loaded in the old language as fresh.
                if (previousTag != null && previousTag != tag) {
                    lastSuccessAtMillis = null
                }
                // While the screen is visible, the list is reloaded at once for the new language;
                // otherwise onScreenStarted will reload it because freshness was reset.
                if (previousTag != null && previousTag != tag && screenActive) {
                    refresh(forcePassiveLatency = false, notifyOnSuccess = false)
                }
            }
            .launchIn(viewModelScope)

        dependencies.appPreferencesStore.speedTestEnabled
            .onEach { enabled ->
                currentSpeedTestEnabled = enabled ?: false
                // Disabling the speed test drops cached latencies, and refreshPassiveLatency also
                // stops fetching new ones. Enabling it shows the repository's latencies again.
                currentPassiveLatencies = if (currentSpeedTestEnabled) {
                    dependencies.passiveServerLatencyRepository.latencySnapshots.value
                } else emptyMap()
                publishState()
            }
            .launchIn(viewModelScope)

        dependencies.networkAvailable
            .onEach { available ->
                if (available != observedNetworkAvailable) {
                    observedNetworkAvailable = available
                    networkRevision += 1
                }
                // Only N1 and N2 failures are resumed by connectivity returning; an N3 failure
                // waits for startServiceProbe instead.
                if (available && (pendingFailureCode == "N1" || pendingFailureCode == "N2")) resumePendingRead()
            }
            .launchIn(viewModelScope)

        // Recent entries and the connected node feed recentUiModels, so either change republishes
        // the state.
        dependencies.recentConnections.onEach { publishState() }.launchIn(viewModelScope)

        dependencies.connectedNodeId.onEach { publishState() }.launchIn(viewModelScope)

        // Session changes matter only when they change the read authority; when the screen is
        // hidden, no reload starts here, and onScreenStarted's freshness check compares the
        // authority later.
        dependencies.sessionState?.onEach {
            val value = dependencies.readAuthority()
            if (value != observedReadAuthority) {
                observedReadAuthority = value
                if (screenActive) refresh(forcePassiveLatency = false, notifyOnSuccess = false)
            }
        }?.launchIn(viewModelScope)

    }

    /**
     * Called when the screen becomes visible; backgroundSource enables quiet retries in
     * performRefresh when a list is already shown.
     */
    fun onScreenStarted() {
        screenActive = true
        if (listIsFresh()) return
        refresh(forcePassiveLatency = false, notifyOnSuccess = false, backgroundSource = true)
    }

    /**
     * A shared-list hint or a recent success under the same authority skips the reload. For
     * example, a success at t=100000 makes a start at t=120000 fresh (20000 < 30000), while a
     * start at t=131000 reloads; an in-flight refresh requested inside the window also counts as
     * fresh.
     */
    private fun listIsFresh(): Boolean {
        if (currentFailureCode != null) return false
        if (dependencies.sharedListIsFresh()) return true
        if (currentServers.isEmpty()) return false
        val now = dependencies.monotonicMillis()
        val authority = dependencies.readAuthority()
        // now >= timestamp rejects a stamp from a later clock reading, so such a stamp never
        // counts as inside the window.
        fun sameWindow(timestamp: Long?) = timestamp != null && now >= timestamp && now - timestamp < SERVER_LIST_FRESH_MILLIS
        if (sameWindow(lastSuccessAtMillis) && lastSuccessAuthority == authority) return true
        val requested = lastRequestAtMillis
        return refreshJob?.isActive == true && sameWindow(requested) && lastSuccessAuthority == authority
    }

    /**
     * Starts a new read that supersedes any running one: the old job and probe are cancelled,
     * pending state is cleared, and the bumped generation makes older coroutines see themselves as
     * stale.
     */
    fun refresh(forcePassiveLatency: Boolean = true, notifyOnSuccess: Boolean = true, backgroundSource: Boolean = false) {
        refreshJob?.cancel()
        serviceProbeJob?.cancel()
        pendingRead = null
        pendingFailureCode = null
        currentFailureCode = null
        silentRetries = 0
        val intent = ReadIntent(
            generation = ++readGeneration,
            authority = dependencies.readAuthority(),
            forcePassiveLatency = forcePassiveLatency,
        )
        refreshJob = viewModelScope.launch { performRefresh(intent, notifyOnSuccess, backgroundSource = backgroundSource) }
    }

    /**
     * One read attempt for an intent; retries call this recursively with the same intent and a new
     * owner token, and the finally block clears only this attempt's spinner, including on
     * cancellation.
     */
    private suspend fun performRefresh(
        intent: ReadIntent,
        notifyOnSuccess: Boolean,
        automatic: Boolean = false,
        backgroundSource: Boolean = false,
    ) {
        val owner = Any()
        try {
        if (!isCurrentRead(intent)) return
        // A blocked read shows no spinner and only clears the message, leaving list and failure
        // code unchanged.
        if (dependencies.readBlocked()) {
            if (isCurrentRead(intent)) mutableUiState.value = mutableUiState.value.copy(message = null)
            return
        }
        // Captured before the request so a connectivity change during the call can be detected
        // after a failure.
        val startedRevision = networkRevision
        lastRequestAtMillis = dependencies.monotonicMillis()
        loadingOwner = owner
        mutableUiState.value = mutableUiState.value.copy(isRefreshing = true)
        val result = try {
            // The offline case is turned into a failure here so it goes through the same mapping
            // as any network error.
            if (!dependencies.networkAvailable.value) throw IOException("No internet connection")
            dependencies.serverRepository.refresh()
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (throwable: Throwable) {
            AppResult.Failure(throwable)
        }
        // The read went stale while waiting; if only the authority changed (same generation),
        // nothing newer owns the state, so this attempt clears its spinner and message itself.
        if (!isCurrentRead(intent)) {
            if (intent.generation == readGeneration) {
                currentFailureCode = null
                finishLoading(owner)
                mutableUiState.value = mutableUiState.value.copy(message = null)
            }
            return
        }
        val error = when (result) {
            is AppResult.Success -> {
                // The snapshot is read from the repository after refresh, assuming the refresh has
                // updated it.
                val grouped = dependencies.serverRepository.groupedServerSnapshot.value
                syncSharedOnlyUpgradePrompt(grouped.networkAccess)
                // syncSharedOnlyUpgradePrompt can suspend, so currency is checked again before any
                // success state is written.
                if (!isCurrentRead(intent)) {
                    if (intent.generation == readGeneration) {
                        currentFailureCode = null
                        finishLoading(owner)
                        mutableUiState.value = mutableUiState.value.copy(message = null)
                    }
                    return
                }
                currentFailureCode = null
                emptyStreak = 0
                silentRetries = 0
                // The freshness stamp is tied to the authority the read was made under, which
                // listIsFresh later compares.
                lastSuccessAtMillis = dependencies.monotonicMillis(); lastSuccessAuthority = intent.authority
                finishLoading(owner)
                // Automatic resumes never show the success notice; a zero-server result still
                // shows its own message.
                mutableUiState.value = mutableUiState.value.copy(
                    message = serverRefreshSuccessMessage(
                        dependencies.serverRepository.groupedServerSnapshot.value.servers.size,
                        notifyOnSuccess && !automatic,
                    ),
                )
                // Latency refresh runs in its own coroutine so it does not delay this return or
                // keep the spinner; automatic resumes skip it.
                if (!automatic) viewModelScope.launch {
                    if (isCurrentRead(intent)) {
                        refreshPassiveLatency(
                            servers = dependencies.serverRepository.groupedServerSnapshot.value.servers,
                            force = intent.forcePassiveLatency,
                        )
                    }
                }
                return
            }
            is AppResult.Failure -> result.throwable
        }

        // Empty list: the first time, the spinner stays on through a 30 second wait before the
        // same intent is retried; a second empty result ends loading with the empty message.
        if (error is EmptyServerListException) {
            currentFailureCode = null
            if (emptyStreak == 0) {
                emptyStreak = 1
                mutableUiState.value = mutableUiState.value.copy(message = null)
                delay(SERVER_LIST_EMPTY_RETRY_MILLIS)
                if (isCurrentRead(intent)) performRefresh(intent, notifyOnSuccess, automatic, backgroundSource)
                return
            }
            emptyStreak = 2
            finishLoading(owner)
            mutableUiState.value = mutableUiState.value.copy(message = "暂无可用线路")
            return
        }

        // With a list already on screen, background failures other than N1 are retried silently.
        if (backgroundSource && currentServers.isNotEmpty()) {
            val backgroundCode = try {
                dependencies.failurePresentation(error)?.first
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (ignored: Throwable) {
                null
            }
            if (backgroundCode != "N1") {
                if (silentRetries < SERVER_LIST_SILENT_RETRIES) {
                    silentRetries++
                    NetworkErrorDiagnostics.suppressed("N2", "pull_refresh", "background_source")
                    delay(silentRetries * SERVER_LIST_SILENT_RETRY_BACKOFF_MILLIS)
                    if (isCurrentRead(intent)) performRefresh(intent, notifyOnSuccess, automatic, backgroundSource)
                    return
                }
                currentFailureCode = null
                finishLoading(owner)
                mutableUiState.value = mutableUiState.value.copy(
                    message = serverRefreshFailureMessage(true),
                )
                return
            }
        }
        // failurePresentation yields a code and message pair; an exception or null falls back to
        // the generic message with no code.
        val mapped = try {
            dependencies.failurePresentation(error)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (ignored: Throwable) {
            null
        }
        if (!isCurrentRead(intent)) {
            if (intent.generation == readGeneration) {
                currentFailureCode = null
                finishLoading(owner)
                mutableUiState.value = mutableUiState.value.copy(message = null)
            }
            return
        }
        currentFailureCode = mapped?.first
        // These three codes park the intent so it can be replayed later without the user pressing
        // retry.
        if (mapped?.first in setOf("N1", "N2", "N3")) {
            pendingRead = intent
            pendingFailureCode = mapped?.first
        }
        finishLoading(owner)
        mutableUiState.value = mutableUiState.value.copy(
            message = failureMessage(
                mapped?.first,
                mapped?.second ?: serverRefreshFailureMessage(currentServers.isNotEmpty()),
            ),
        )
        if (mapped?.first == "N3") {
            startServiceProbe(intent)
        }
        // If connectivity changed while the request was running and is back now, the network
        // collector may have fired before pendingRead was set, so the resume is done here instead.
        if ((mapped?.first == "N1" || mapped?.first == "N2") && dependencies.networkAvailable.value && networkRevision != startedRevision)
            resumePendingRead()
        } finally {
            finishLoading(owner)
        }
    }

    /**
     * A read is current only if no newer refresh started and the read authority is unchanged.
     */
    private fun isCurrentRead(intent: ReadIntent): Boolean =
        intent.generation == readGeneration && intent.authority == dependencies.readAuthority()

    /**
     * Compares by identity, so only the token that set loadingOwner can turn the spinner off.
     */
    private fun finishLoading(owner: Any) {
        if (loadingOwner !== owner) return
        loadingOwner = null
        mutableUiState.value = mutableUiState.value.copy(isRefreshing = false)
    }

    /**
     * Replays the parked intent as automatic, which suppresses the success notice, skips the
     * latency refresh and disables quiet retries; a stale intent only clears the message.
     */
    private fun resumePendingRead() {
        val intent = pendingRead ?: return
        pendingRead = null
        pendingFailureCode = null
        currentFailureCode = null
        serviceProbeJob?.cancel()
        if (!isCurrentRead(intent)) {
            mutableUiState.value = mutableUiState.value.copy(message = null)
            return
        }
        refreshJob = viewModelScope.launch { performRefresh(intent, notifyOnSuccess = false, automatic = true) }
    }

    /**
     * Every 30 seconds while the intent stays parked, it checks reachability when online and
     * resumes on success; a throwing check counts as unreachable, and a stale intent clears the
     * parked state.
     */
    private fun startServiceProbe(intent: ReadIntent) {
        serviceProbeJob?.cancel()
        serviceProbeJob = viewModelScope.launch {
            while (pendingRead === intent) {
                delay(30_000)
                if (!isCurrentRead(intent)) {
                    pendingRead = null; pendingFailureCode = null; currentFailureCode = null
                    mutableUiState.value = mutableUiState.value.copy(message = null)
                    return@launch
                }
                if (!dependencies.networkAvailable.value) continue
                val reachable = try {
                    dependencies.serviceReachable()
                } catch (cancellation: CancellationException) {
                    throw cancellation
                } catch (ignored: Throwable) {
                    false
                }
                if (!reachable) continue
                if (pendingRead === intent) {
                    resumePendingRead()
                }
                return@launch
            }
        }
    }

    /**
     * Example: N2 at 0 s shows its message and starts the 10 second timer; N2 again at 4 s keeps
     * the current message, even if it was dismissed; N2 at 12 s shows again. Diagnostics are
     * logged only for N1 and N2 on display.
     */
    private fun failureMessage(code: String?, message: String?): String? {
        if (code == null) return message
        if (code == lastNoticeCode) return mutableUiState.value.message
        lastNoticeCode = code
        if (code == "N1" || code == "N2") {
            NetworkErrorDiagnostics.shown(code, "pull_refresh")
        }
        noticeSuppressionJob?.cancel()
        noticeSuppressionJob = viewModelScope.launch {
            delay(10_000)
            lastNoticeCode = null
        }
        return message
    }

    fun retryFetch() {
        refresh()
    }

    fun dismissMessage() {
        mutableUiState.value = mutableUiState.value.copy(message = null)
    }

    /**
     * The typed text reaches uiState at once, hiding sections and recents, while the indexed
     * search applies 150 ms later; a blank value clears the applied search immediately.
     */
    fun updateSearchText(value: String) {
        searchJob?.cancel()
        mutableUiState.value = mutableUiState.value.copy(searchText = value)
        if (value.isBlank()) {
            appliedSearchText = ""
            publishState()
            return
        }
        publishState()
        // Telemetry is sent when the applied search is still blank.
        if (appliedSearchText.isBlank()) {
            AppTelemetry.track("feature_use", mapOf("key" to "server_search"))
        }
        searchJob = viewModelScope.launch {
            delay(150)
            appliedSearchText = value
            publishState()
        }
    }

    /**
     * Leaving the screen cancels a pending recent action and clears the search so the next visit
     * starts unfiltered.
     */
    fun onScreenStopped() {
        screenActive = false
        recentActionJob?.cancel()
        updateSearchText("")
    }

    /**
     * The recent owner and authority are captured first and re-checked before and after the
     * suspending clear, so a change of account in between writes no result.
     */
    fun clearRecentConnections() {
        val authority = dependencies.recentAuthority()
        val owner = dependencies.recentOwner() ?: return
        if (!isCurrentRecentAuthority(owner, authority)) return
        recentActionJob?.cancel()
        viewModelScope.launch {
            if (!isCurrentRecentAuthority(owner, authority)) return@launch
            try {
                dependencies.clearRecentConnections(owner)
                if (isCurrentRecentAuthority(owner, authority)) {
                    mutableUiState.value = mutableUiState.value.copy(recentRegionUnavailable = false)
                    publishState()
                }
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (throwable: Throwable) {
                if (isCurrentRecentAuthority(owner, authority)) {
                    mutableUiState.value = mutableUiState.value.copy(
                        message = "无法清除最近使用，请稍后再试。",
                    )
                }
            }
        }
    }

    /**
     * Dedicated entries that look offline trigger a list reload and are removed if they are still
     * missing; shared entries select any selectable free server in the same country. Currency is
     * re-checked after each suspension, and failures show a generic message.
     */
    fun onRecentConnectionClicked(
        item: RecentConnectionUiModel,
        onConnectSelected: (String) -> Unit = {},
        onUpgrade: (ServerItemUiModel) -> Unit = {},
    ) {
        val authority = dependencies.recentAuthority()
        if (!isCurrentRecentEntry(item, authority)) return
        AppTelemetry.track("feature_use", mapOf("key" to "recent_list"))
        recentActionJob?.cancel()
        recentActionJob = viewModelScope.launch {
            // runCatching is inline, so return@launch still leaves the coroutine; cancellation is
            // rethrown from onFailure.
            runCatching {
                if (!isCurrentRecentEntry(item, authority)) return@launch
                var server = resolveRecentServer(item.entry)
                if (!item.entry.isShared && isRecentOffline(item.entry)) {
                    val owner = Any()
                    // A separate owner token lets this reload show the spinner without interfering
                    // with refresh's own token.
                    loadingOwner = owner
                    mutableUiState.value = mutableUiState.value.copy(
                        isRefreshing = true,
                        message = "节点已下线",
                    )
                    val refresh = try {
                        if (!dependencies.networkAvailable.value) throw IOException("No internet connection")
                        dependencies.serverRepository.refresh()
                    } catch (cancellation: CancellationException) {
                        // The spinner is cleared before cancellation propagates, since this path
                        // has no finally block.
                        finishLoading(owner)
                        throw cancellation
                    } catch (throwable: Throwable) {
                        AppResult.Failure(throwable)
                    }
                    finishLoading(owner)
                    if (!isCurrentRecentEntry(item, authority)) return@launch
                    if (refresh is AppResult.Failure) {
                        mutableUiState.value = mutableUiState.value.copy(
                            message = serverRefreshFailureMessage(currentServers.isNotEmpty()),
                        )
                        return@launch
                    }
                    server = resolveRecentServer(item.entry)
                    if (server == null) {
                        // The refreshed list no longer contains this dedicated node.
                        dependencies.removeRecentConnection(item.owner, item.entry)
                        if (isCurrentRecentAuthority(item.owner, authority)) {
                            mutableUiState.value = mutableUiState.value.copy(
                                message = "节点已下线",
                            )
                            publishState()
                        }
                        return@launch
                    }
                }
                if (!isCurrentRecentEntry(item, authority)) return@launch
                // A shared region with no selectable free server sets recentRegionUnavailable.
                if (server == null && item.entry.isShared) {
                    mutableUiState.value = mutableUiState.value.copy(
                        message = "该地区暂无可用免费节点",
                        recentRegionUnavailable = true,
                    )
                    return@launch
                }
                if (server == null) return@launch
                val selectable = server
                // A locked server calls onUpgrade only when requiresUpgrade is true, otherwise the
                // lock reason becomes the message.
                if (!selectable.isSelectable) {
                    if (selectable.requiresUpgrade) onUpgrade(selectable)
                    else {
                        mutableUiState.value = mutableUiState.value.copy(message = selectable.lockReason)
                    }
                    return@launch
                }
                // Only dedicated nodes persist as explicit manual endpoints; shared regions are
                // selected through the ephemeral selection.
                if (selectable.isShared) {
                    // The manual choice is cleared before the ephemeral one is set; for dedicated
                    // servers the ephemeral choice is cleared first, because
                    // resolvedSelectedServerId prefers any ephemeral id.
                    dependencies.appPreferencesStore.selectManualServer(null)
                    if (!isCurrentRecentEntry(item, authority)) return@launch
                    dependencies.serverRepository.selectEphemeralServer(selectable.id)
                } else {
                    dependencies.serverRepository.clearEphemeralSelection()
                    dependencies.appPreferencesStore.selectManualServer(selectable.id)
                }
                if (!isCurrentRecentEntry(item, authority)) return@launch
                mutableUiState.value = mutableUiState.value.copy(recentRegionUnavailable = false)
                onConnectSelected(selectable.id)
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                if (isCurrentRecentEntry(item, authority)) {
                    mutableUiState.value = mutableUiState.value.copy(
                        message = "无法使用该历史节点，请稍后再试。",
                    )
                }
            }
        }
    }

    /**
     * All three must match: the authority captured at the start, the current recent owner, and the
     * owner of the loaded recent snapshot.
     */
    private fun isCurrentRecentAuthority(owner: String, authority: Any?): Boolean =
        dependencies.recentAuthority() == authority &&
            dependencies.recentOwner() == owner &&
            dependencies.recentConnections.value.owner == owner

    /**
     * The clicked entry must still be present: shared entries match by country, dedicated entries
     * by server id.
     */
    private fun isCurrentRecentEntry(item: RecentConnectionUiModel, authority: Any?): Boolean =
        isCurrentRecentAuthority(item.owner, authority) && dependencies.recentConnections.value.owner == item.owner &&
            dependencies.recentConnections.value.entries.any {
                if (item.entry.isShared) it.isShared && it.countryCode == item.entry.countryCode
                else it.serverId == item.entry.serverId
            }

    /**
     * Filters raw servers, maps each to a UI model, and returns the first that qualifies; shared
     * matches compare country codes case-insensitively and yield nothing while the shared-only
     * upgrade prompt is showing.
     */
    private fun resolveRecentServer(entry: RecentConnectionEntry): ServerItemUiModel? {
        val snapshot = dependencies.serverRepository.groupedServerSnapshot.value
        return snapshot.servers.asSequence()
            .filter { server ->
                if (entry.isShared) server.isFreeShared && !server.locked &&
                    (server.display?.location?.countryCode ?: server.country).equals(entry.countryCode, true)
                else !server.isFreeShared && server.id == entry.serverId
            }
            .map {
                it.toUiModel(
                    resolvedSelectedServerId(), currentFavoriteIds, currentHasPremiumAccess,
                    currentPassiveLatencies[it.id], currentAppLanguageTag, snapshot.networkAccess,
                    currentFreeSharedNodesEnabled,
                )
            }
            .firstOrNull { ui ->
                if (entry.isShared) {
                    !currentShowSharedOnlyUpgradePrompt && ui.isShared && ui.isSelectable &&
                        ui.country.equals(entry.countryCode, true)
                } else !ui.isShared && ui.id == entry.serverId
            }
    }

    /**
     * A server missing from the snapshot also counts as offline, because isOnline != true covers
     * null.
     */
    private fun isRecentOffline(entry: RecentConnectionEntry): Boolean {
        val server = dependencies.serverRepository.groupedServerSnapshot.value.servers
            .firstOrNull { it.id == entry.serverId }
        return server?.isOnline != true
    }

    fun setFilter(filter: ServerFilter) {
        mutableUiState.value = mutableUiState.value.copy(activeFilter = filter)
        publishState()
    }

    /**
     * Locked items only show their lock reason; otherwise selection follows the same ordering as
     * recent clicks before onSelected runs.
     */
    fun onServerClicked(item: ServerItemUiModel, onSelected: () -> Unit = {}) {
        viewModelScope.launch {
            if (!item.isSelectable) {
                mutableUiState.value = mutableUiState.value.copy(message = item.lockReason)
                return@launch
            }
            if (item.isShared) {
                dependencies.appPreferencesStore.selectManualServer(null)
                dependencies.serverRepository.selectEphemeralServer(item.id)
            } else {
                dependencies.serverRepository.clearEphemeralSelection()
                dependencies.appPreferencesStore.selectManualServer(item.id)
            }
            onSelected()
        }
    }

    fun toggleFavorite(serverId: String) {
        viewModelScope.launch {
            // Shared servers cannot be favorited; an id not in the current list is still toggled.
            if (currentServers.firstOrNull { it.id == serverId }?.isFreeShared == true) return@launch
            dependencies.appPreferencesStore.toggleFavoriteServerId(serverId)
        }
    }

    fun onAutoSelectClicked(onSelected: () -> Unit = {}) {
        // Does nothing unless auto-select is enabled and a plan exists.
        if (currentAutoSelectEnabled && currentAutoSelect != null) viewModelScope.launch {
            dependencies.appPreferencesStore.selectAutomaticConnection()
            dependencies.serverRepository.clearEphemeralSelection()
            onSelected()
        }
    }

    fun dismissSharedOnlyUpgradePrompt() {
        currentShowSharedOnlyUpgradePrompt = false
        publishState()
    }

    /**
     * Rebuilds from cached inputs, keeping UI-owned fields from the current state; the shared
     * searchIndex is reused across builds.
     */
    private fun publishState() {
        val current = mutableUiState.value
        val state = buildServerListUiState(
            currentServers,
            resolvedSelectedServerId(),
            currentFavoriteIds,
            currentHasPremiumAccess,
            currentPassiveLatencies,
            currentAppLanguageTag,
            currentNetworkAccess,
            currentFreeSharedNodesEnabled,
            currentShowSharedOnlyUpgradePrompt,
            currentAutoConnect,
            currentAutoSelect,
            currentAutoSelectEnabled,
            currentConnectionMode,
            searchText = appliedSearchText,
            activeFilter = current.activeFilter,
            isRefreshing = current.isRefreshing,
            message = current.message,
            searchIndex = searchIndex,
        )
        // While a search is typed, sections, favorites and recents are hidden.
        val searchBlank = current.searchText.isBlank()
        // Hiding uses the typed text, not the debounced text, so these lists disappear on the
        // first keystroke.
        mutableUiState.value = state.copy(
            favoriteServers = if (searchBlank) state.favoriteServers else emptyList(),
            sections = if (searchBlank) state.sections else emptyList(),
            searchText = current.searchText,
            recentConnections = if (searchBlank) recentUiModels() else emptyList(),
            recentRegionUnavailable = current.recentRegionUnavailable,
        )
    }

    /**
     * Builds up to five recent rows for the current owner, each resolved against the live snapshot
     * and marked offline or connected.
     */
    private fun recentUiModels(): List<RecentConnectionUiModel> {
        val owner = dependencies.recentOwner() ?: return emptyList()
        val snapshot = dependencies.recentConnections.value.takeIf { it.owner == owner } ?: return emptyList()
        val connectedNodeId = dependencies.connectedNodeId.value
        val grouped = dependencies.serverRepository.groupedServerSnapshot.value
        // The connected node can match a server id or one of its protocol node ids.
        val connectedServer = grouped.servers.firstOrNull { server ->
            connectedNodeId != null &&
                (server.id == connectedNodeId || server.protocols.any { it.nodeId == connectedNodeId })
        }
        // Country of the free shared node currently connected, if any.
        val connectedSharedCountry = if (connectedServer == null) {
            // Without a matching server, the country comes from the free_shared auto-select pool,
            // then from the auto-connect candidates.
            grouped.autoSelect?.takeIf { it.pool == "free_shared" }?.candidates
                ?.firstOrNull { it.nodeId == connectedNodeId }?.countryCode
                ?: grouped.autoConnect?.candidates?.firstOrNull { it.nodeId == connectedNodeId }?.countryCode
        } else if (!connectedServer.isFreeShared) {
            null
        } else {
            connectedServer.display?.location?.countryCode ?: connectedServer.country
        }
        return snapshot.entries.take(5).map { entry ->
            val server = resolveRecentServer(entry)
            val title = if (entry.isShared) {
                "免费 · " + countryName(entry.countryCode)
            } else {
                server?.let { recentTitle(it) } ?: entry.displayName ?: ""
            }
            val country = server?.country ?: entry.countryCode
            val offline = !entry.isShared && isRecentOffline(entry)
            // For shared entries, a null connected country never equals the entry's country, so
            // the row is not marked connected.
            val connected = if (entry.isShared) {
                connectedSharedCountry.equals(entry.countryCode, true)
            } else {
                connectedServer?.id == entry.serverId
            }
            RecentConnectionUiModel(owner, entry, title, country, server, offline, connected)
        }
    }

    /**
     * Example: name "Japan" with label "Tokyo" gives "Japan · Tokyo"; a label contained in the
     * name or blank gives just the name.
     */
    private fun recentTitle(server: ServerItemUiModel): String {
        val secondaryLabel = server.secondaryLabel.takeUnless { it.isBlank() || server.name.contains(it) }
        return secondaryLabel?.let { "${server.name} · $it" } ?: server.name
    }

    /**
     * Example: "jp" becomes region "JP" and is shown in the app language; an ill-formed region
     * throws inside runCatching and falls back to the raw code, as does a blank display name.
     */
    private fun countryName(country: String): String = runCatching {
        Locale.Builder().setRegion(country.uppercase(Locale.ROOT)).build()
            .getDisplayCountry(Locale.forLanguageTag(resolvedLanguageTag(currentAppLanguageTag)))
            .ifBlank { country }
    }.getOrDefault(country)

    /**
     * Decides whether to show the shared-only upgrade prompt; once shown it stays until dismissed,
     * and the state version is marked before the flag is set.
     */
    private suspend fun syncSharedOnlyUpgradePrompt(networkAccess: NetworkAccess) {
        if (networkAccess.mode != "shared_only" || !networkAccess.upgradePromptRequired) {
            currentShowSharedOnlyUpgradePrompt = false
            return
        }
        if (currentShowSharedOnlyUpgradePrompt) return
        val traffic = dependencies.trafficSyncRepository.snapshot()
        val decision = deriveSharedOnlyUpgradePromptDecision(
            networkAccess,
            traffic,
            FreeTrafficQuotaGate.isHidden(
                dependencies.appPreferencesStore.freeTrafficQuotaEnabled.first() ?: true,
                traffic.cachedTrafficIsUnlimited,
                currentHasPremiumAccess,
            ),
        )
        val stateVersionToMark = decision.stateVersionToMark
        if (decision.shouldShowPrompt && stateVersionToMark != null) {
            dependencies.trafficSyncRepository.markSharedNodesUpgradePrompted(stateVersionToMark)
            currentShowSharedOnlyUpgradePrompt = true
        }
    }

    /**
     * Example: with no ephemeral id and a persisted id naming a free shared server, the result is
     * null, so no shared row is marked selected from the persisted choice.
     */
    private fun resolvedSelectedServerId(): String? {
        currentEphemeralSelectedId?.let { return it }
        val persistedSelectedId = currentPersistedSelectedId ?: return null
        val server = currentServers.firstOrNull { it.id == persistedSelectedId }
        return if (server != null && server.isFreeShared) null else persistedSelectedId
    }

    private suspend fun refreshPassiveLatency(servers: List<GroupedServer>, force: Boolean) {
        if (!currentSpeedTestEnabled) return
        dependencies.passiveServerLatencyRepository.refresh(servers, force)
    }

    private data class ServerSnapshotInput(
        val servers: List<GroupedServer>,
        val networkAccess: NetworkAccess,
        val persistedSelectedId: String?,
        val favoriteIds: Set<String>,
        val hasPremiumAccess: Boolean,
        val passiveLatencies: Map<String, PassiveServerLatencySnapshot>,
        val autoConnect: SharedNodeAutoConnect?,
        val autoSelect: AutoSelectPlan?,
    )

    /**
     * The authority is captured when the read starts and compared with readAuthority() by
     * isCurrentRead.
     */
    private data class ReadIntent(
        val generation: Long,
        val authority: Any?,
        val forcePassiveLatency: Boolean,
    )

}

const val SERVER_LIST_EMPTY_MESSAGE = "暂无可用线路"
const val SERVER_LIST_REFRESH_FAILED_WITH_CACHE_MESSAGE = "线路更新失败，显示的是上次的列表"
/**
 * Both the empty-list retry delay and the freshness window are 30 seconds; the quiet retry backoff
 * grows linearly from 3000 ms.
 */
private const val SERVER_LIST_EMPTY_RETRY_MILLIS = 30_000L
private const val SERVER_LIST_FRESH_MILLIS = 30_000L
private const val SERVER_LIST_SILENT_RETRIES = 2
private const val SERVER_LIST_SILENT_RETRY_BACKOFF_MILLIS = 3_000L

/**
 * A zero count returns its own message even when notifyOnSuccess is false.
 */
internal fun serverRefreshSuccessMessage(
    refreshedServerCount: Int,
    notifyOnSuccess: Boolean,
): String? {
    if (refreshedServerCount == 0) return "暂无可用服务器，请稍后再试。"
    if (notifyOnSuccess) return "服务器列表已更新。"
    return null
}

internal fun serverRefreshFailureMessage(hasCachedServers: Boolean): String {
    if (hasCachedServers) return SERVER_LIST_REFRESH_FAILED_WITH_CACHE_MESSAGE
    return "无法加载服务器列表。请检查网络后重试。"
}

/**
 * Builds the list state from raw servers: items are mapped, shared ones dropped when suppressed,
 * then searched and segment-filtered; quick connect and favorites ignore search and filter, and
 * sections are grouped from the filtered items.
 */
internal fun buildServerListUiState(
    servers: List<GroupedServer>,
    selectedServerId: String?,
    favoriteIds: Set<String>,
    hasPremiumAccess: Boolean,
    passiveLatencies: Map<String, PassiveServerLatencySnapshot>,
    appLanguageTag: String = "system",
    networkAccess: NetworkAccess = NetworkAccess(true, "full", null, true),
    freeSharedNodesEnabled: Boolean = true,
    suppressSharedNodes: Boolean = false,
    autoConnect: SharedNodeAutoConnect? = null,
    autoSelect: AutoSelectPlan? = null,
    autoSelectEnabled: Boolean = false,
    connectionMode: String = "auto",
    preferredProtocol: String? = "auto",
    searchText: String,
    activeFilter: ServerFilter,
    isRefreshing: Boolean,
    message: String?,
    searchIndex: ServerSearchIndex = ServerSearchIndex(),
): ServerListUiState {
    val hasAutoSelect = autoSelect != null && autoSelectEnabled
    // When auto-select is the active choice, no individual item is marked selected.
    val autoSelectSelected = hasAutoSelect && connectionMode == "auto"
    val serverItems = servers
        .map {
            it.toUiModel(
                selectedServerId = if (autoSelectSelected) null else selectedServerId,
                favoriteIds = favoriteIds,
                hasPremiumAccess = hasPremiumAccess,
                passiveLatency = passiveLatencies[it.id],
                appLanguageTag = appLanguageTag,
                networkAccess = networkAccess,
                freeSharedNodesEnabled = freeSharedNodesEnabled,
            )
        }
        .filterNot { suppressSharedNodes && it.isShared }
    val filtered = searchIndex
        .search(serverItems, searchText)
        .filterBySegment(activeFilter)
    // Quick connect is resolved from the unsearched servers, so the recommendation does not change
    // while the user searches or filters.
    val recommendedEligibleServers = servers.filterNot { suppressSharedNodes && it.isFreeShared }
    val effectiveAutoConnect = if (suppressSharedNodes) null else autoConnect
    val quickConnect = QuickConnectResolver.resolve(
        snapshot = GroupedServerSnapshot(
            servers = recommendedEligibleServers,
            networkAccess = networkAccess,
            autoConnect = effectiveAutoConnect,
        ),
        freeSharedNodesEnabled = freeSharedNodesEnabled,
        preferredProtocol = preferredProtocol,
    )
    // Only a Server target gives a recommended item, and it must be selectable; an auto-connect
    // plan instead sets quickConnectUsesAutoPlan.
    val recommendedId = (quickConnect as? QuickConnectTarget.Server)?.server?.id
    val recommended = recommendedId
        ?.let { id -> serverItems.firstOrNull { it.id == id && it.isSelectable } }
    // groupBy keeps first-appearance order; ServerSectionOrder.order gets each key with whether
    // the section holds a dedicated server.
    val groupedBySection = filtered.groupBy { it.sectionKey }
    val sections = groupedBySection
        .map { (key, value) ->
            ServerSectionOrder.Section(key, value.any { !it.isShared })
        }
        .let(ServerSectionOrder::order)
        .map { key ->
            val itemsInSection = groupedBySection.getValue(key)
            // The title comes from the first item's section title, or the localized fallback for
            // the key when blank.
            ServerSectionUiModel(
                key = key,
                title = itemsInSection.firstOrNull()?.sectionTitle?.ifBlank { null }
                    ?: ServerSectionOrder.fallbackTitle(key, resolvedLanguageTag(appLanguageTag)),
                reliabilityTitle = itemsInSection.firstOrNull()?.reliabilityTitle,
                reliabilityMessage = itemsInSection.firstOrNull()?.reliabilityMessage,
                servers = itemsInSection,
            )
        }
    return ServerListUiState(
        autoSelectAvailable = hasAutoSelect,
        autoSelectSelected = autoSelectSelected,
        servers = filtered,
        favoriteServers = serverItems.filter { it.isFavorite },
        quickConnectServer = recommended,
        quickConnectUsesAutoPlan = quickConnect is QuickConnectTarget.AutoConnectPlan,
        // Section grouping is hidden while a search query is active.
        sections = if (searchText.isBlank()) sections else emptyList(),
        selectedServerId = selectedServerId,
        isRefreshing = isRefreshing,
        message = message,
        searchText = searchText,
        activeFilter = activeFilter,
        showSharedOnlyUpgradePrompt = suppressSharedNodes,
        showPremiumUpsell = !hasPremiumAccess,
    )
}

/**
 * Builds a fresh index on every call instead of reusing the view model's index.
 */
internal fun List<ServerItemUiModel>.filterBySearch(query: String): List<ServerItemUiModel> =
    ServerSearchIndex().search(this, query)

/**
 * Tier 0 or below counts as free, above 0 as pro.
 */
internal fun List<ServerItemUiModel>.filterBySegment(filter: ServerFilter): List<ServerItemUiModel> = when (filter) {
    ServerFilter.ALL -> this
    ServerFilter.FREE -> filter { it.tier <= 0 }
    ServerFilter.PRO -> filter { it.tier > 0 }
}

/**
 * Maps one server to a row. Example: a locked dedicated server without premium under reason
 * "fair_use" is network-locked, shows the fair-use reason when online, and never requires upgrade;
 * with another reason it shows the higher-plan reason and requires upgrade.
 */
internal fun GroupedServer.toUiModel(
    selectedServerId: String?,
    favoriteIds: Set<String>,
    hasPremiumAccess: Boolean,
    passiveLatency: PassiveServerLatencySnapshot?,
    appLanguageTag: String = "system",
    networkAccess: NetworkAccess = NetworkAccess(true, "full", null, true),
    freeSharedNodesEnabled: Boolean = true,
): ServerItemUiModel {
    val onlineSupportedProtocols = androidSupportedOnlineProtocols
    val visibleProtocols = onlineSupportedProtocols.ifEmpty { androidSupportedProtocols }
    // A server is unsupported only when both the online and the full supported protocol lists are
    // empty.
    val hasUnsupportedProtocol = visibleProtocols.isEmpty()
    val serverIsFreeShared = isFreeShared
    // Fair-use locks only apply to non-shared servers.
    val networkLocked = !serverIsFreeShared &&
        (isFairUseLocked || locked && networkAccess.reason == "fair_use")
    val premiumLocked = (locked && !hasPremiumAccess) || networkLocked
    // When a passive snapshot exists, its value is used instead of the quality latency.
    val measuredLatencyMs = if (passiveLatency != null) passiveLatency.latencyMs else quality?.latencyMs
    // Connection permission is checked on a one-server snapshot under the given network access.
    val allowedByNetwork = GroupedServerSnapshot(
        servers = listOf(this),
        networkAccess = networkAccess,
    ).canStartConnection(this, freeSharedNodesEnabled)
    val hasV1Display = display?.schemaVersion == 1
    val v1LocationPrimaryText = display?.location?.localizedCity
        ?: display?.location?.primaryText
        ?: display?.localizedFullName
        ?: display?.naming?.shortName
        ?: localizedNameForLanguageTag(appLanguageTag)
    val v1LocationCountryCode = display?.location?.countryCode ?: country
    // Shared servers have no city; schema-1 displays use the localized city, and older data uses
    // the raw city.
    val v1LocationCity = if (serverIsFreeShared) {
        ""
    } else if (hasV1Display) {
        display?.location?.localizedCity ?: display?.location?.city ?: ""
    } else {
        city
    }
    val displayName = display?.naming?.shortName ?: v1LocationCity.ifBlank {
        localizedNameForLanguageTag(appLanguageTag)
    }
    return ServerItemUiModel(
        id = id,
        name = v1LocationPrimaryText,
        country = v1LocationCountryCode,
        city = v1LocationCity,
        secondaryLabel = displayName,
        locationLabel = display?.location?.localizedCity
            ?: display?.location?.primaryText
            ?: "$v1LocationCountryCode · $v1LocationCity",
        stateLabel = when {
            premiumLocked -> "Locked"
            !isOnline -> "Offline"
            else -> "Available"
        },
        protocolLabel = visibleProtocols.toProtocolLabel(),
        qualityLabel = buildString {
            measuredLatencyMs?.let { append("Latency ${it}ms") }
            quality?.score?.let {
                if (isNotBlank()) append(" · ")
                append("Score ${"%.1f".format(it)}")
            }
        }.ifBlank { null },
        latencyMs = measuredLatencyMs,
        tier = tier,
        sectionKey = serverSectionKey(),
        sectionTitle = display?.sectionTitle?.ifBlank { null }
            ?: ServerSectionOrder.fallbackTitle(serverSectionKey(), resolvedLanguageTag(appLanguageTag)),
        reliabilityTitle = display?.reliability?.takeIf { it.noticeRequired }?.title,
        reliabilityMessage = display?.reliability?.takeIf { it.noticeRequired }?.message,
        searchTerms = listOfNotNull(
            display?.naming?.fullName,
            display?.naming?.shortName,
            display?.naming?.index?.toString(),
            name,
            display?.location?.primaryText,
            display?.location?.city,
            display?.location?.cityLocalized,
        ),
        canFavorite = !serverIsFreeShared,
        isSelectable = !premiumLocked && allowedByNetwork && isOnline && !hasUnsupportedProtocol,
        isShared = serverIsFreeShared,
        isSelected = id == selectedServerId,
        isFavorite = !serverIsFreeShared && id in favoriteIds,
        lockReason = when {
            !isOnline -> LockReasonText.OFFLINE.localized(resolvedLanguageTag(appLanguageTag))
            networkLocked -> LockReasonText.FAIR_USE.localized(resolvedLanguageTag(appLanguageTag))
            !allowedByNetwork -> LockReasonText.NETWORK_ACCESS.localized(resolvedLanguageTag(appLanguageTag))
            premiumLocked -> LockReasonText.HIGHER_PLAN.localized(resolvedLanguageTag(appLanguageTag))
            hasUnsupportedProtocol -> LockReasonText.UNSUPPORTED_PROTOCOL.localized(resolvedLanguageTag(appLanguageTag))
            else -> null
        },
        requiresUpgrade = !serverIsFreeShared && isOnline && !hasUnsupportedProtocol && !networkLocked &&
            (display?.schemaVersion ?: 1) == 1 && (premiumLocked || !allowedByNetwork),
        fairUseLocked = networkLocked && isOnline,
    )
}

/**
 * An empty list gives the branded vless name followed by "unavailable"; otherwise duplicate
 * branded names are removed.
 */
private fun List<ServerProtocolEntry>.toProtocolLabel(): String = if (isEmpty()) {
    "${brandedProtocolDisplayName("vless")} unavailable"
} else {
    map { brandedProtocolDisplayName(it.protocol) }
        .distinct()
        .joinToString(" · ")
}

/**
 * A blank tag or "system" uses the device's default locale tag.
 */
internal fun resolvedLanguageTag(appLanguageTag: String): String =
    if (appLanguageTag.isBlank() || appLanguageTag == "system") {
        Locale.getDefault().toLanguageTag()
    } else {
        appLanguageTag
    }
