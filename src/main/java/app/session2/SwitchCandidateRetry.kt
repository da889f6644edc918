/*
 * Retries an automatic switch after a candidate tunnel failed. It prepares the switch, takes the
 * active server only if preparation returned true, and passes it to switchToReachableRoute.
 */
package app.session2

import app.model.ConnectSource
import app.vpn.DefaultVpnController

suspend fun switchCandidateRetry(viewModel: VpnViewModel, tunnelName: String?, sourceTag: String, options: RouteAttempt) {
    // There is an active connection if either the current node or the controller's tunnel state
    // has a connection ID.
    val node = viewModel.currentNode3?.connectionId != null || (viewModel.appContext.vpnController as DefaultVpnController).tunnelStateFlow.u.value?.connectionId != null
    val prepared = viewModel.prepareSwitch(ConnectSource.AUTO_SWITCH, "switch_candidate_tunnel_failed", hadActiveConnection = node) as Boolean
    val candidate = prepared
        .takeIf { it }
        ?.let { viewModel.activeServer }
    val name = tunnelName.orEmpty()
    val message = viewModel.uiState.value.inlineMessage
        ?: viewModel.switchingMessage(force = false)
    viewModel.switchToReachableRoute(candidate, name, sourceTag, options, message, prepared, false)
}
