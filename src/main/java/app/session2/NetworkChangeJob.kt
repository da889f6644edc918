/*
 * Handles a network label change in two steps. First it logs a network_changed event when the
 * resolved type differs from the last recorded one. Then it may trigger one automatic reconnect.
 * That needs a label in ReconnectPolicy.reconnectLabels that differs from the previous label, a
 * saved config, an idle or failed state with no other connect, disconnect, ad load or pending
 * work, and attempts below maxAttempts.
 */
package app.session2

import app.model.ConnectionState
import app.model.NetworkType

internal class NetworkChangeJob(private val viewModel: HomeViewModel) {
    suspend fun run(label: String) {
        val analytics = viewModel.analytics
        val connected = viewModel.connectionState is ConnectionState.Connected
        val type = NetworkType.fromLabel(label)
        val previous = analytics.lastNetworkType
        analytics.lastNetworkType = type
        // On the first call previous is null, so the type is only recorded and nothing is logged.
        if (previous != null && previous != type) {
            analytics.logEvent(
                "network_changed",
                mapOf(
                    "from" to previous.value,
                    "to" to type.value,
                    "connected" to connected,
                ),
            )
        }

        // Only reconnect automatically when nothing else is connecting or pending
        val canReconnect =
            (viewModel.connectionState == ConnectionState.Idle || viewModel.connectionState is ConnectionState.Failed) &&
                !viewModel.isBusy &&
                viewModel.activeSession == null &&
                viewModel.connectJob?.isActive != true &&
                !viewModel.rewardedAd.state.isLoading &&
                !viewModel.isDisconnecting &&
                viewModel.pendingReconnect == null &&
                viewModel.autoConnectJob?.isActive != true

        val policy = viewModel.reconnectPolicy
        val lastLabel = policy.lastLabel
        // The label is stored before the checks, so a repeated label never triggers a second
        // reconnect.
        policy.lastLabel = label
        if (label in ReconnectPolicy.reconnectLabels && lastLabel != label && policy.savedConfig() != null && canReconnect) {
            val attempts = policy.attempts
            if (attempts < policy.maxAttempts) {
                policy.attempts = attempts + 1
                HomeViewModel.reconnect(viewModel)
            }
        }
    }
}
