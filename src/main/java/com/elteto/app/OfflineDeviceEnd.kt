/*
 * Ends the connection for a failed node, using the last connected server.
 */
package com.elteto.app

internal suspend fun ConnectionSessionCoordinator.endConnectionForFailedNode(
    failedNodeId: String,
) {
    val server = lastConnectedServer
    endConnectionForOfflineDevice(failedNodeId, server)
}
