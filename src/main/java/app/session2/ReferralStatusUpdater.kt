/*
 * Copies one SpeedInputs snapshot into a HomeViewModel. It stores the server list, finds the
 * selected server by id, builds a connection summary with buildConnectionInfo, and then writes all
 * the fields into the view model's state in one update.
 */
package app.session2

import app.main.buildConnectionInfo
import app.main.createVpnStatus
import kotlinx.coroutines.flow.update

class ReferralStatusUpdater(private val viewModel: HomeViewModel) {
    suspend operator fun invoke(input: SpeedInputs) {
        viewModel.servers = input.servers
        // Null when no server's id equals selectedId. The null is passed on to both the snapshot
        // and the state.
        val selectedServer = input.servers.firstOrNull { it.id == input.selectedId }
        val preferredProtocol = input.preferredProtocol
        val networkType = input.networkTypeLabel
        val snapshot = buildConnectionInfo(
            servers = input.servers,
            selectedServer = selectedServer,
            vpnState = input.vpnState,
            vpnSession = input.vpnSession,
            preferredProtocol = preferredProtocol,
            networkTypeLabel = networkType,
        )
        // update may run this lambda more than once if the state changes at the same time, so it
        // only computes the copy.
        viewModel.state.update { current ->
            val speedTestHistory = input.speedTestHistory
            current.copy(
                speedTestEnabled = input.speedTestEnabled,
                selectedServer = selectedServer,
                vpnState = input.vpnState,
                vpnSession = input.vpnSession,
                preferredProtocol = input.preferredProtocol,
                dnsProtectionEnabled = input.dnsProtectionEnabled,
                speedTestHistory = speedTestHistory,
                latestSpeedTest = speedTestHistory.firstOrNull(),
                networkTypeLabel = input.networkTypeLabel,
                privacyCheck = if (current.isRunning) current.privacyCheck else createVpnStatus(input.vpnState, input.dnsProtectionEnabled),
                effectiveProtocol = snapshot.effectiveProtocol,
                connectedServerName = snapshot.connectedServerName,
                connectedServerCountry = snapshot.connectedServerCountry,
            )
        }
    }
}
