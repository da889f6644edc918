package app.session2

import app.model.PendingTrafficDisconnectReport

/** Hands the report to [controller] and returns the same report. */
class SubscriptionCollector(
    val controller: TunnelController,
) : suspend (PendingTrafficDisconnectReport) -> PendingTrafficDisconnectReport {
    override suspend fun invoke(report: PendingTrafficDisconnectReport): PendingTrafficDisconnectReport {
        // The report is returned only after disconnectTunnel completes. If that call throws, the
        // exception propagates and nothing is returned.
        controller.disconnectTunnel(report)
        return report
    }
}
