/*
 * Sends one queued traffic disconnect report through the event stager's disconnectNetwork and
 * returns its result unchanged. The call copies the report's ids, byte counts, duration and queue
 * time, adds the current device id, and resolves the network type from the report, passing the
 * controller's currentDisconnectNetworkType as the callback.
 */
package app.session2

import app.model.PendingTrafficDisconnectReport
import kotlinx.coroutines.CoroutineScope

class DisconnectStateCoroutine(
    private val appContext: TunnelController,
    private val report: PendingTrafficDisconnectReport
) {
    suspend operator fun invoke(scope: CoroutineScope): Any? {
        val services = appContext.appContext
        return services.eventStager.disconnectNetwork(
            nodeId = report.nodeId,
            connectionId = report.connectionId,
            deviceId = services.deviceIdProvider.get(),
            reportEventId = report.disconnectEventId,
            bytesSent = report.bytesSent,
            bytesReceived = report.bytesReceived,
            durationSeconds = report.durationSeconds,
            reportRequestId = report.requestId,
            source = report.connectSource(),
            networkType = report.connectionType(appContext::currentDisconnectNetworkType),
            queuedAtEpochMillis = report.queuedAtEpochMillis
        )
    }
}
