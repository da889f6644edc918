package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal const val LEGACY_REWARDED_AD_FUNNEL_ID = "rewarded_traffic_v1"

internal const val SAME_TUNNEL_SWITCH_AFTER_MILLIS: Long = 60_000L

internal const val SAME_TUNNEL_RECOVERY_CAP_MILLIS: Long = 1_800_000L

/**
 * True only on an active-to-inactive edge; staying inactive yields false.
 */
internal fun shouldRecomputeDirectConversionAfterReactivationTransition(
    wasActive: Boolean,
    isActive: Boolean,
): Boolean = wasActive && !isActive

/**
 * The Home screen's view model: it shows the shared [ConnectionSessionCoordinator]'s state and
 * passes the screen's actions to it. Built over [HomeDependencies] alone, it runs its own
 * coordinator in [viewModelScope].
 */
internal class HomeViewModel private constructor(
    val dependencies: HomeDependencies,
    sharedCoordinator: ConnectionSessionCoordinator?,
) : ViewModel() {
    constructor(dependencies: HomeDependencies) : this(dependencies, null)

    constructor(coordinator: ConnectionSessionCoordinator) : this(coordinator.dependencies, coordinator)

    val coordinator: ConnectionSessionCoordinator =
        sharedCoordinator ?: ConnectionSessionCoordinator(dependencies, viewModelScope)

    val uiState: StateFlow<HomeUiState> = coordinator.uiState

    /** The power button: stop a running or starting tunnel, otherwise connect. */
    fun onPowerAction(action: HomePowerAction) {
        when (action) {
            HomePowerAction.DISCONNECT -> coordinator.disconnect()
            // In the automatic connection mode the quick-connect target; else the selected server
            // when there is one.
            HomePowerAction.QUICK_CONNECT,
            HomePowerAction.CONNECT_SELECTED,
            HomePowerAction.RETRY_STARTUP_THEN_CONNECT,
            -> if (uiState.value.automaticConnectionMode) {
                coordinator.quickConnect(false)
            } else {
                coordinator.startSelectedServerConnection(false)
            }
            HomePowerAction.NONE -> Unit
        }
    }

    fun connectSelected(serverId: String) {
        viewModelScope.launch {
            dependencies.serverRepository.groupedServers.value.firstOrNull { it.id == serverId }
                ?.let { coordinator.selectServer(it) }
                ?: dependencies.serverRepository.selectEphemeralServer(serverId)
            coordinator.startSelectedServerConnection(false)
        }
    }

    fun onForeground() {
        viewModelScope.launch { coordinator.onForegroundOrPageEntered("home") }
    }

    // A cold start's first foreground pass waits until the startup data is ready.
    private val awaitingForeground = Ref.BooleanRef().apply { element = true }

    fun onStartupReady(ready: Boolean) {
        viewModelScope.launch { coordinator.onForegroundAwaitResolved(ready, awaitingForeground) }
    }

    internal fun debugLog(message: String) = coordinator.debugLog(message)
}
