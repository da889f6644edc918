/*
 * Sends a pending traffic disconnect report to the connection repository, adding the current
 * device ID and returning whatever reportDisconnect returns.
 */
package app.session2

import app.model.PendingTrafficDisconnectReport

suspend fun connectRequest(viewModel: VpnViewModel, request: PendingTrafficDisconnectReport): Any? {
    // The report's disconnectEventId is the idempotency key and its requestId the attempt ID. The
    // network type is resolved with the view model's currentDisconnectNetworkType passed as the
    // lookup.
    return viewModel.appContext.connectionRepository.reportDisconnect(
        nodeId = request.nodeId,
        publicConnectionId = request.connectionId,
        deviceId = viewModel.appContext.deviceIdProvider.deviceId(),
        idempotencyKey = request.disconnectEventId,
        bytesSent = request.bytesSent,
        bytesReceived = request.bytesReceived,
        durationSeconds = request.durationSeconds,
        attemptId = request.requestId,
        disconnectReason = request.parseDisconnectReason(),
        disconnectNetworkType = request.resolveNetworkType(viewModel::currentDisconnectNetworkType),
        null,
    )
}
