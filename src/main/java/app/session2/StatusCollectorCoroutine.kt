/*
 * Private suspend extension that returns what rememberProfile gives for the disconnect report.
 */
package app.session2

import app.model.PendingTrafficDisconnectReport

private suspend fun TunnelController.statusCollectorCoroutine(report: PendingTrafficDisconnectReport) = rememberProfile(report)
