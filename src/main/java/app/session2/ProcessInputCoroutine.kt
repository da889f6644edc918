/*
 * Forwards a pending traffic disconnect report to the controller's reporting method.
 */
package app.session2

import app.model.PendingTrafficDisconnectReport

private suspend fun TunnelController.processInput(input: PendingTrafficDisconnectReport) {
    reportTrafficDisconnect(input)
}
