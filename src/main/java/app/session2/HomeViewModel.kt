/*
 * Holds the speed-test screen state and follows several app streams for the life of the view
 * model. On creation it subscribes in viewModelScope to the sentry log and to a combination of
 * speed, bootstrap, VPN, history, selection, server-list and network-type flows. It also starts
 * one IP-info load. loadAccount is the only method here that writes _uiState, and callers read
 * that state through the read-only uiState flow.
 */
package app.session2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.model.SpeedTestIpInfo
import app.vpn.DefaultVpnController
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel(
    private val dependencies: SpeedTestDependencies,
) : ViewModel() {

    private val _uiState = MutableStateFlow(
        SpeedTestUiState(
            ipLoading = false
        )
    )
    val uiState: StateFlow<SpeedTestUiState> = _uiState.asStateFlow()

    private var themeMode: Language = Language.SYSTEM
    private var refreshJob: Job? = null
    private var entries: List<Any?> = emptyList()

    private fun sentryLogUpdater(it:Any?)
    {

    }
    init {
        dependencies.bootstrapStore.sentryLog.onEach { sentryLogUpdater(it) }.launchIn(viewModelScope)

        // Requires the controller to be a DefaultVpnController, because vpnState and vpnStats are
        // read from that type; any other implementation makes construction throw.
        val vpnController = dependencies.vpnController as DefaultVpnController
        // The nine flows are split into groups of four and five and then paired. The result first
        // emits once every flow has a value, then again whenever any of them changes.
        combine(
            combine(
                dependencies.speedTestService.speedState,
                dependencies.bootstrapStore.bootstrapState,
                vpnController.vpnState,
                vpnController.vpnStats
            ) { speedState, bootstrapState, vpnState, vpnStats ->
                listOf(speedState, bootstrapState, vpnState, vpnStats)
            },
            combine(
                dependencies.speedTestRepository.history,
                dependencies.bootstrapStore.selectedProtocol,
                dependencies.bootstrapStore.selectedLocation,
                dependencies.bootstrapStore.serverList,
                dependencies.networkTypeObserver.observe()
            ) { values -> values.toList() }
        ) { vpnStatus, networkStatus ->
            vpnStatus to networkStatus
        }.onEach {
            accountUpdater(it)
        }.launchIn(viewModelScope)

        // Launched so the network fetch does not block construction.
        viewModelScope.launch {
            refreshAccount()
        }
    }

    fun accountUpdater(statusType:Any?)
    {

    }


    suspend fun loadAccount(): SpeedTestIpInfo? {
        _uiState.update { current -> current.copy(ipLoading = true) }
        // Any exception becomes null here instead of reaching the caller.
        val accountStatus = runCatching {
            dependencies.speedTestRepository.fetchIpInfo()
        }.getOrNull()
        // On failure the previous ipInfo is kept, and ipLoading is cleared in both cases.
        _uiState.update { current ->
            current.copy(
                ipInfo = accountStatus ?: current.ipInfo,
                ipLoading = false
            )
        }
        return accountStatus
    }

    private suspend fun refreshAccount() {
        loadAccount()
    }
}
