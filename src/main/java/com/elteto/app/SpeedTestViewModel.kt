package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteto.core.data.SpeedTestProgress
import com.elteto.core.model.GroupedServer
import com.elteto.core.model.SpeedTestIpInfo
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

/**
 * Drives the speed test screen from repository, preference and VPN flows, and runs at most one
 * test job at a time.
 */
class SpeedTestViewModel(
    private val dependencies: SpeedTestDependencies,
) : ViewModel() {
    private val mutableUiState = MutableStateFlow(SpeedTestUiState())
    val uiState: StateFlow<SpeedTestUiState> = mutableUiState.asStateFlow()

    private var testJob: Job? = null
    private var currentAppLanguage = AppLanguage.SYSTEM
    /**
     * Kept outside the UI state, which holds only the selected server, so runTest can pass the
     * full list to the connection snapshot.
     */
    private var currentServers: List<GroupedServer> = emptyList()

    init {
        // Cached so error messages can be localized synchronously inside runTest and the catch
        // block.
        dependencies.appPreferencesStore.appLanguage
            .onEach { value -> currentAppLanguage = AppLanguage.fromStorageValue(value) }
            .launchIn(viewModelScope)

        // Nine flows are combined in two groups because the typed combine overloads take at most
        // five flows.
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
                    preferredProtocol = preferredProtocol,
                    dnsProtectionEnabled = dnsProtectionEnabled,
                    speedTestEnabled = speedTestEnabled,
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
                // Null when the stored id matches no current server.
                val selectedServer = inputs.servers.find { it.id == inputs.selectedId }
                val connectionSnapshot = resolveSpeedTestConnectionSnapshot(
                    servers = inputs.servers,
                    selectedServer = selectedServer,
                    currentState = inputs.vpnState,
                    currentSession = inputs.vpnSession,
                    preferredProtocol = inputs.preferredProtocol,
                    networkTypeLabel = inputs.networkTypeLabel,
                )
                mutableUiState.update { state ->
                    state.copy(
                        isAvailable = inputs.speedTestEnabled,
                        selectedServer = selectedServer,
                        currentState = inputs.vpnState,
                        currentSession = inputs.vpnSession,
                        preferredProtocol = inputs.preferredProtocol,
                        dnsProtectionEnabled = inputs.dnsProtectionEnabled,
                        history = inputs.history,
                        latestResult = inputs.history.firstOrNull(),
                        networkTypeLabel = inputs.networkTypeLabel,
                        connectedServerName = connectionSnapshot.connectedServerName,
                        connectedServerCountry = connectionSnapshot.connectedServerCountry,
                        protocolDisplayName = connectionSnapshot.protocolDisplayName,
                        privacyCheck = if (state.isRunning) {
                            // While a test runs, privacyCheck stays as the test set it (null), so
                            // input changes cannot rebuild it mid-run.
                            state.privacyCheck
                        } else {
                            buildPrivacyCheck(inputs.vpnState, inputs.dnsProtectionEnabled)
                        },
                    )
                }
            }
            .launchIn(viewModelScope)

        viewModelScope.launch {
            refreshIpInfo()
        }
    }

    fun runTest() {
        // A second call while a test is active stops it. An unavailable test only sets an error
        // message.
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

        // The connection context is resolved from the state at call time, not from any later
        // emissions during the run.
        val state = mutableUiState.value
        val selectedServer = state.selectedServer
        val currentState = state.currentState
        val currentSession = state.currentSession
        val preferredProtocol = state.preferredProtocol
        val networkTypeLabel = state.networkTypeLabel
        val connectionSnapshot = resolveSpeedTestConnectionSnapshot(
            servers = currentServers,
            selectedServer = selectedServer,
            currentState = currentState,
            currentSession = currentSession,
            preferredProtocol = preferredProtocol,
            networkTypeLabel = networkTypeLabel,
        )

        // Results from the previous run are cleared before the first progress callback. Progress
        // starts at 0.04 rather than 0.
        testJob = viewModelScope.launch {
            mutableUiState.update {
                it.copy(
                    phase = SpeedTestPhase.PREPARING,
                    isRunning = true,
                    progress = 0.04f,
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
                    connectionContext = connectionSnapshot.testContext,
                    onProgress = ::applyProgressUpdate,
                )
                // A failed IP lookup returns null, and the previous ipInfo is kept.
                val ipInfo = refreshIpInfo()
                // The shown speed is upload when it is positive, else download. For example,
                // upload 0.0 and download 48.5 shows 48.5.
                mutableUiState.update {
                    it.copy(
                        phase = SpeedTestPhase.COMPLETE,
                        isRunning = false,
                        progress = 1f,
                        currentSpeedMbps = result.uploadMbps.takeIf { value -> value > 0.0 } ?: result.downloadMbps,
                        errorMessage = null,
                        downloadMbps = result.downloadMbps,
                        uploadMbps = result.uploadMbps,
                        latencyMs = result.latencyMs,
                        jitterMs = result.jitterMs,
                        packetLossPercent = result.packetLossPercent,
                        qualityScore = result.qualityScore,
                        latestResult = result,
                        ipInfo = ipInfo ?: it.ipInfo,
                        privacyCheck = buildPrivacyCheck(it.currentState, it.dnsProtectionEnabled),
                    )
                }
            } catch (cancellation: CancellationException) {
                // Rethrown so a cancel from stopTest is not reported as FAILED by the Throwable
                // branch below.
                throw cancellation
            } catch (error: Throwable) {
                mutableUiState.update {
                    it.copy(
                        phase = SpeedTestPhase.FAILED,
                        isRunning = false,
                        progress = 0f,
                        currentSpeedMbps = 0.0,
                        errorMessage = error.message ?: localizedSpeedTestError(currentAppLanguage),
                    )
                }
            } finally {
                // Cleared on every exit path so the next runTest starts a test instead of treating
                // this one as active.
                testJob = null
            }
        }
    }

    private fun stopTest() {
        // Cancelling skips the completion and failure updates, so the reset state is written here
        // instead.
        testJob?.cancel()
        testJob = null
        // isIpLoading is reset because the cancel can land inside refreshIpInfo after it set the
        // flag.
        mutableUiState.update {
            it.copy(
                phase = SpeedTestPhase.IDLE,
                isRunning = false,
                errorMessage = null,
                progress = 0f,
                currentSpeedMbps = 0.0,
                downloadMbps = 0.0,
                uploadMbps = 0.0,
                latencyMs = 0.0,
                jitterMs = 0.0,
                packetLossPercent = 0.0,
                qualityScore = 0,
                isIpLoading = false,
                privacyCheck = buildPrivacyCheck(it.currentState, it.dnsProtectionEnabled),
            )
        }
    }

    /**
     * Null metrics in a progress update keep their previous values rather than resetting to zero.
     */
    private fun applyProgressUpdate(progress: SpeedTestProgress) {
        mutableUiState.update { state ->
            state.copy(
                phase = progress.stage.toUiPhase(),
                progress = progress.progressFraction,
                currentSpeedMbps = progress.currentSpeedMbps,
                latencyMs = progress.latencyMs ?: state.latencyMs,
                jitterMs = progress.jitterMs ?: state.jitterMs,
                packetLossPercent = progress.packetLossPercent ?: state.packetLossPercent,
                downloadMbps = progress.downloadMbps ?: state.downloadMbps,
                uploadMbps = progress.uploadMbps ?: state.uploadMbps,
            )
        }
    }

    private suspend fun refreshIpInfo(): SpeedTestIpInfo? {
        mutableUiState.update { it.copy(isIpLoading = true) }
        // Any failure from fetchIpInfo becomes null, so callers and the state keep the earlier
        // ipInfo.
        val ipInfo = runCatching { dependencies.speedTestRepository.fetchIpInfo() }.getOrNull()
        mutableUiState.update {
            it.copy(
                isIpLoading = false,
                ipInfo = ipInfo ?: it.ipInfo,
            )
        }
        return ipInfo
    }
}
