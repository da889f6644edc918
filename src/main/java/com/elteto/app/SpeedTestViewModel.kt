/*
 * Drives a speed test screen: it gathers server, VPN, preference, history and network-type flows
 * into one UI state, runs a cancellable test that streams progress into that state, and refreshes
 * IP information. Every write goes through the single mutableUiState. The test coroutine is
 * tracked in testJob, which lets runTest act as both start and stop. runTest reads currentServers
 * and the state's selected server and VPN fields, which are only filled once the combined input
 * flow has emitted. The top-level functions work out which server, country and protocol the test
 * is tagged with, and what the privacy summary says.
 */
package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteto.core.data.SpeedTestProgress
import com.elteto.core.data.SpeedTestStage
import com.elteto.core.model.GroupedServer
import com.elteto.core.model.PersistedVpnSession
import com.elteto.core.model.PrivacyCheckResult
import com.elteto.core.model.ProtocolType
import com.elteto.core.model.SpeedTestConnectionContext
import com.elteto.core.model.SpeedTestIpInfo
import com.elteto.core.model.VpnConnectionState
import com.elteto.core.model.brandedProtocolDisplayName
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SpeedTestViewModel(
    private val dependencies: SpeedTestDependencies,
) : ViewModel() {
    /**
     * Each writer uses update with copy of only its own fields, so the input collector, the test
     * job and the IP refresh can each change their part without wiping out the fields the others
     * set.
     */
    private val mutableUiState = MutableStateFlow(SpeedTestUiState())
    val uiState: StateFlow<SpeedTestUiState> = mutableUiState.asStateFlow()

    /**
     * Non-null only while a test may be running; runTest checks isActive on it to decide between
     * starting and stopping.
     */
    private var testJob: Job? = null
    /**
     * Cached so error messages can be built without suspending; it stays SYSTEM until the
     * preference flow first emits.
     */
    private var currentAppLanguage = AppLanguage.SYSTEM
    /**
     * Held separately because the UI state keeps only the selected server, while runTest needs the
     * full list to match the VPN session to a server.
     */
    private var currentServers: List<GroupedServer> = emptyList()

    init {
        dependencies.appPreferencesStore.appLanguage
            .onEach { value -> currentAppLanguage = AppLanguage.fromStorageValue(value) }
            .launchIn(viewModelScope)

        // The nine inputs are split into a group of four and a group of five, each combined and
        // then joined. Nothing is emitted until every source has emitted once. A null protocol
        // becomes "auto", and a null speed-test flag becomes false, so the test counts as
        // unavailable until that setting is known.
        combine(
            combine(
                dependencies.serverRepository.groupedServers,
                dependencies.appPreferencesStore.lastSelectedServerId,
                dependencies.vpnController.state,
                dependencies.vpnController.session,
            ) { servers, selectedServerId, connectionState, session ->
                BaseSpeedInputs(servers, selectedServerId, connectionState, session)
            },
            combine(
                dependencies.speedTestRepository.history,
                dependencies.appPreferencesStore.preferredProtocol,
                dependencies.appPreferencesStore.dnsProtectionEnabled,
                dependencies.appPreferencesStore.speedTestEnabled,
                dependencies.networkTypeObserver.networkTypeLabel,
            ) { history, preferredProtocol, dnsProtectionEnabled, speedTestEnabled, networkTypeLabel ->
                SpeedPresentationInputs(
                    history = history,
                    preferredProtocol = preferredProtocol ?: "auto",
                    dnsProtectionEnabled = dnsProtectionEnabled,
                    speedTestEnabled = speedTestEnabled ?: false,
                    networkTypeLabel = networkTypeLabel,
                )
            },
        ) { baseInputs, presentationInputs ->
            SpeedInputs(
                servers = baseInputs.servers,
                selectedId = baseInputs.selectedId,
                vpnState = baseInputs.vpnState,
                vpnSession = baseInputs.vpnSession,
                history = presentationInputs.history,
                preferredProtocol = presentationInputs.preferredProtocol,
                dnsProtectionEnabled = presentationInputs.dnsProtectionEnabled,
                speedTestEnabled = presentationInputs.speedTestEnabled,
                networkTypeLabel = presentationInputs.networkTypeLabel,
            )
        }
            .onEach { inputs ->
                currentServers = inputs.servers
                // Null when no id is stored or the stored id is not in the current list.
                val selectedServer = inputs.servers.find { it.id == inputs.selectedId }
                val connectionSnapshot = resolveSpeedTestConnectionSnapshot(
                    servers = inputs.servers,
                    selectedServer = selectedServer,
                    vpnState = inputs.vpnState,
                    vpnSession = inputs.vpnSession,
                    preferredProtocol = inputs.preferredProtocol,
                    networkTypeLabel = inputs.networkTypeLabel,
                )
                // Phase, progress, measurements and ipInfo are left out of this copy, so new
                // inputs never disturb a test in progress or its results.
                mutableUiState.update { state ->
                    state.copy(
                        isAvailable = inputs.speedTestEnabled,
                        selectedServer = selectedServer,
                        currentState = inputs.vpnState,
                        currentSession = inputs.vpnSession,
                        preferredProtocol = inputs.preferredProtocol,
                        dnsProtectionEnabled = inputs.dnsProtectionEnabled,
                        history = inputs.history,
                        latest = inputs.history.firstOrNull(),
                        networkTypeLabel = inputs.networkTypeLabel,
                        connectedServerName = connectionSnapshot.connectedServerName,
                        connectedServerCountry = connectionSnapshot.connectedServerCountry,
                        activeProtocolDisplayName = connectionSnapshot.protocolDisplayName,
                        privacyCheck = if (state.isRunning) {
                            // A test start sets privacyCheck to null, and keeping it null here
                            // stops input changes from showing a check mid-test; completion or
                            // stop rebuilds it.
                            state.privacyCheck
                        } else {
                            buildPrivacyCheck(inputs.vpnState, inputs.dnsProtectionEnabled)
                        },
                    )
                }
            }
            .launchIn(viewModelScope)

        viewModelScope.launch {
            // Restored history reaches the UI through the history flow collected above, not
            // through a return value.
            dependencies.speedTestRepository.restore()
        }

        viewModelScope.launch {
            // Fetches IP info once when the view model is created, separate from any test.
            refreshIpInfo()
        }
    }

    /**
     * Works as a toggle. The active-job check is tested first inside the guard, so a running test
     * can still be stopped even if the feature has been switched off. Otherwise, an unavailable
     * test only produces a localized error message.
     */
    fun runTest() {
        if (!mutableUiState.value.isAvailable || testJob?.isActive == true) {
            if (testJob?.isActive == true) {
                stopTest()
                return
            }
            mutableUiState.update {
                it.copy(errorMessage = localizedSpeedTestUnavailableMessage(currentAppLanguage))
            }
            return
        }

        val state = mutableUiState.value
        val selectedServer = state.selectedServer
        val currentState = state.currentState
        val currentSession = state.currentSession
        val preferredProtocol = state.preferredProtocol
        val networkTypeLabel = state.networkTypeLabel
        // The connection context is fixed from the state at the moment of the tap; VPN or server
        // changes during the test do not change what the repository is given.
        val connectionSnapshot = resolveSpeedTestConnectionSnapshot(
            servers = currentServers,
            selectedServer = selectedServer,
            vpnState = currentState,
            vpnSession = currentSession,
            preferredProtocol = preferredProtocol,
            networkTypeLabel = networkTypeLabel,
        )

        testJob = viewModelScope.launch {
            mutableUiState.update {
                // Clears the previous run's numbers and shows a small non-zero progress value, so
                // the bar moves before the first progress callback arrives.
                it.copy(
                    phase = SpeedTestPhase.PREPARING,
                    isRunning = true,
                    progressFraction = 0.04f,
                    currentSpeedMbps = 0.0,
                    errorMessage = null,
                    downloadMbps = 0.0,
                    uploadMbps = 0.0,
                    latencyMs = 0.0,
                    jitterMs = 0.0,
                    packetLossPercent = 0.0,
                    qualityScore = 0,
                    privacyCheck = null,
                )
            }

            try {
                val result = dependencies.speedTestRepository.runTest(
                    context = connectionSnapshot.testContext,
                    onProgress = ::applyProgressUpdate,
                )
                // The IP is refreshed after the measurement. A null result keeps the earlier
                // ipInfo, both here and inside refreshIpInfo.
                val ipInfo = refreshIpInfo()
                mutableUiState.update {
                    it.copy(
                        phase = SpeedTestPhase.COMPLETE,
                        isRunning = false,
                        progressFraction = 1f,
                        currentSpeedMbps = result.uploadMbps.takeIf { value -> value > 0.0 } ?: result.downloadMbps,
                        errorMessage = null,
                        downloadMbps = result.downloadMbps,
                        uploadMbps = result.uploadMbps,
                        latencyMs = result.latencyMs.toDouble(),
                        jitterMs = result.jitterMs.toDouble(),
                        packetLossPercent = result.packetLossPercent.toDouble(),
                        qualityScore = result.qualityScore,
                        latest = result,
                        ipInfo = ipInfo ?: it.ipInfo,
                        privacyCheck = buildPrivacyCheck(it.currentState, it.dnsProtectionEnabled),
                    )
                }
            } catch (cancellation: CancellationException) {
                // Rethrown so a cancel from stopTest is not reported as a failure; stopTest has
                // already reset the state.
                throw cancellation
            } catch (error: Throwable) {
                // Only phase, progress, live speed and the message change here. Values already
                // filled in by progress updates stay visible, and an exception without a message
                // gets the localized fallback.
                mutableUiState.update {
                    it.copy(
                        phase = SpeedTestPhase.FAILED,
                        isRunning = false,
                        progressFraction = 0f,
                        currentSpeedMbps = 0.0,
                        errorMessage = error.message ?: localizedSpeedTestError(currentAppLanguage),
                    )
                }
            } finally {
                // Cleared on every exit path, unless a newer job has replaced it, so the next
                // runTest starts a test instead of treating this one as active.
                if (testJob === coroutineContext[Job]) {
                    testJob = null
                }
            }
        }
    }

    /**
     * Clears testJob right away. The cancelled job's finally block then finds a different value
     * and leaves testJob alone, so a new runTest can start at once.
     */
    private fun stopTest() {
        testJob?.cancel()
        testJob = null
        // ipLoading is reset because the cancel can land inside refreshIpInfo after it set the
        // flag.
        mutableUiState.update {
            // The latest result and history are not touched, so a stop only discards the
            // interrupted run.
            it.copy(
                phase = SpeedTestPhase.IDLE,
                isRunning = false,
                errorMessage = null,
                progressFraction = 0f,
                currentSpeedMbps = 0.0,
                downloadMbps = 0.0,
                uploadMbps = 0.0,
                latencyMs = 0.0,
                jitterMs = 0.0,
                packetLossPercent = 0.0,
                qualityScore = 0,
                ipLoading = false,
                privacyCheck = buildPrivacyCheck(it.currentState, it.dnsProtectionEnabled),
            )
        }
    }

    /**
     * A null measurement in the progress keeps the current value. For example, a PING update with
     * latency 23 and no download value leaves downloadMbps at the 0.0 set when the test started.
     */
    private fun applyProgressUpdate(progress: SpeedTestProgress) {
        mutableUiState.update { state ->
            state.copy(
                phase = progress.stage.toUiPhase(),
                progressFraction = progress.progressFraction,
                currentSpeedMbps = progress.currentSpeedMbps,
                latencyMs = progress.latencyMs ?: state.latencyMs,
                jitterMs = progress.jitterMs ?: state.jitterMs,
                packetLossPercent = progress.packetLossPercent ?: state.packetLossPercent,
                downloadMbps = progress.downloadMbps ?: state.downloadMbps,
                uploadMbps = progress.uploadMbps ?: state.uploadMbps,
            )
        }
    }

    /**
     * Sets ipLoading for the length of the fetch and returns the fresh value, or null when the
     * fetch failed.
     */
    private suspend fun refreshIpInfo(): SpeedTestIpInfo? {
        mutableUiState.update { it.copy(ipLoading = true) }
        // Any failure from fetchIpInfo other than cancellation becomes null, so callers and the
        // state keep the earlier ipInfo.
        val ipInfo = runCatching { dependencies.speedTestRepository.fetchIpInfo() }
            .onFailure { if (it is CancellationException) throw it }
            .getOrNull()
        mutableUiState.update {
            it.copy(
                ipLoading = false,
                ipInfo = ipInfo ?: it.ipInfo,
            )
        }
        return ipInfo
    }
}

/**
 * The when has no else branch, so a new stage has to be mapped here before the code compiles.
 */
internal fun SpeedTestStage.toUiPhase(): SpeedTestPhase =
    when (this) {
        SpeedTestStage.PREPARING -> SpeedTestPhase.PREPARING
        SpeedTestStage.PING -> SpeedTestPhase.PING
        SpeedTestStage.DOWNLOAD -> SpeedTestPhase.DOWNLOAD
        SpeedTestStage.UPLOAD -> SpeedTestPhase.UPLOAD
    }

/**
 * Used as the test's server name when there is no VPN connection and no server selected.
 */
private const val CURRENT_NETWORK_ROUTE_NAME = "Current Network"
private const val NETWORK_TYPE_UNKNOWN = "Unknown"

/**
 * The display fields are filled only while connected, using the server matched to the session. The
 * test context falls back to the selected server when disconnected. For example, a connected
 * session whose server id is not in the list, but whose node belongs to server B, is tagged with
 * B's id, name and country. With no match at all, it uses the session's server id and name, and
 * the country stays null.
 */
fun resolveSpeedTestConnectionSnapshot(
    servers: List<GroupedServer>,
    selectedServer: GroupedServer?,
    vpnState: VpnConnectionState,
    vpnSession: PersistedVpnSession?,
    preferredProtocol: String,
    networkTypeLabel: String,
): SpeedTestConnectionSnapshot {
    val isConnected = vpnState is VpnConnectionState.Connected
    val connectedServer = if (isConnected) resolveConnectedServer(servers, vpnSession) else null
    val displayServerName = if (isConnected) connectedServer?.name ?: vpnSession?.serverName else null
    val displayServerCountry = if (isConnected) connectedServer?.country else null
    val displayProtocol = if (isConnected) vpnSession?.config?.protocolType?.toSpeedTestProtocolDisplayName() else null

    val context = SpeedTestConnectionContext(
        serverId = if (isConnected) connectedServer?.id ?: vpnSession?.serverId else selectedServer?.id,
        serverName = when {
            // A connection with no usable name falls through to the selected server's name, and
            // then to the generic route name.
            isConnected && !displayServerName.isNullOrBlank() -> displayServerName
            selectedServer != null -> selectedServer.name
            else -> CURRENT_NETWORK_ROUTE_NAME
        },
        serverCountry = when {
            isConnected && !displayServerCountry.isNullOrBlank() -> displayServerCountry
            // When disconnected, the country comes from the selected server and may be null.
            !isConnected -> selectedServer?.country
            else -> connectedServer?.country
        },
        protocolDisplayName = displayProtocol,
        vpnConnected = isConnected,
        networkTypeLabel = networkTypeLabel,
    )

    return SpeedTestConnectionSnapshot(
        testContext = context,
        connectedServerName = displayServerName,
        connectedServerCountry = displayServerCountry,
        protocolDisplayName = displayProtocol,
    )
}

/**
 * The three values are passed by position. The first and third follow the connection state alone,
 * and the second also needs DNS protection enabled; all three are false when disconnected.
 */
fun buildPrivacyCheck(vpnState: VpnConnectionState, dnsProtectionEnabled: Boolean): PrivacyCheckResult {
    val connected = vpnState is VpnConnectionState.Connected
    return PrivacyCheckResult(
        connected,
        connected && dnsProtectionEnabled,
        connected,
    )
}

// Matches by server id first, then falls back to any server offering the session's node.
private fun resolveConnectedServer(
    servers: List<GroupedServer>,
    vpnSession: PersistedVpnSession?,
): GroupedServer? {
    // A connected state without a session therefore yields no server, name or country.
    if (vpnSession == null) return null
    return servers.firstOrNull { it.id == vpnSession.serverId }
        ?: servers.firstOrNull { server ->
            server.protocols.any { it.nodeId == vpnSession.nodeId }
        }
}

private fun ProtocolType.toSpeedTestProtocolDisplayName(): String {
    // Locale.ROOT keeps the lowercasing independent of the device locale, for example a Turkish
    // locale would turn "I" into a dotless "ı".
    val protocolId = name.lowercase(Locale.ROOT)
    return brandedProtocolDisplayName(protocolId)
}

/**
 * Used only when the thrown error carries no message.
 */
internal fun localizedSpeedTestError(appLanguage: AppLanguage): String {
    return appLocalizedString(
        appLanguage = appLanguage,
        english = "Speed test failed.",
        arabic = "فشل اختبار السرعة.",
        chinese = "测速失败。",
        persian = "تست سرعت ناموفق بود.",
        turkish = "Hız testi başarısız oldu.",
    )
}

/**
 * Shown when runTest is called while the feature is unavailable and no test is running.
 */
internal fun localizedSpeedTestUnavailableMessage(appLanguage: AppLanguage): String {
    return appLocalizedString(
        appLanguage = appLanguage,
        english = "Speed test is currently unavailable.",
        arabic = "اختبار السرعة غير متاح حالياً.",
        chinese = "测速当前不可用。",
        persian = "تست سرعت فعلاً در دسترس نیست.",
        turkish = "Hız testi şu anda kullanılamıyor.",
    )
}
