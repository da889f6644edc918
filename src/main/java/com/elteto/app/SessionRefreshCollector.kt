/*
 * Reacts to session changes: any non-LoggedOut state refreshes traffic usage and profile, an
 * Authenticated state also refreshes devices, and every non-Authenticated state clears device
 * data.
 */
package com.elteto.app

import com.elteto.core.model.SessionState
import com.elteto.core.model.TrafficSyncState
import kotlinx.coroutines.flow.FlowCollector

internal class SessionRefreshCollector(
    private val viewModel: AccountViewModel,
) : FlowCollector<SessionState> {
    override suspend fun emit(state: SessionState) {
        // Uses equality against LoggedOut, so a state that is neither LoggedOut nor Authenticated
        // refreshes here, then clears devices below while keeping its profile and traffic state.
        if (state != SessionState.LoggedOut) {
            viewModel.refreshTrafficUsageSnapshot()
            viewModel.refreshProfile()
        }
        if (state is SessionState.Authenticated) {
            viewModel.refreshDevices()
        } else {
            // Without an authenticated session the device list is cleared.
            viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(
                profile = if (state == SessionState.LoggedOut) null else viewModel.mutableUiState.value.profile,
                trafficSyncState = if (state == SessionState.LoggedOut) TrafficSyncState() else viewModel.mutableUiState.value.trafficSyncState,
                devices = emptyList(),
                deviceCount = 0,
                deviceLimit = 0,
                privateProvisioningNotice = null,
            )
        }
    }
}
