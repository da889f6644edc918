/*
 * Submits a pending disconnect report through the connection repository once, reusing the report's
 * IDs and reason and taking the device ID and network type from the controller.
 */
package app.session2

import app.model.PendingTrafficDisconnectReport

class ConfigFetchContinuation(
    private val viewModel: TunnelController,
    private val request: PendingTrafficDisconnectReport,
) {
    suspend operator fun invoke(): OutboxRetryPayload = viewModel.appContext.connectionRepository.submit(
        nodeId = request.nodeId,
        connectionId = request.connectionId,
        deviceId = viewModel.appContext.deviceIdProvider.deviceId(),
        disconnectEventId = request.disconnectEventId,
        txBytes = 0L,
        rxBytes = 0L,
        durationMs = 0,
        requestId = request.requestId,
        reason = request.parseDisconnectReason(),
        networkType = request.resolveNetworkType(viewModel::currentDisconnectNetworkType),
        timestampMs = null,
    )
}
