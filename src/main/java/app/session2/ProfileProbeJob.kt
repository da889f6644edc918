/*
 * Probes traffic for a connection request and, if it is exhausted, passes the request id to the
 * tunnel controller.
 */
package app.session2

internal suspend fun ProfileProbeJob(
    tunnelController: TunnelController,
    request: ConnectionRequest,
    state: VpnTrafficSnapshot
) {
    val trafficExhausted = tunnelController.trafficProbe.probe(request, state, false)
    if (trafficExhausted) {
        tunnelController.handleTrafficExhausted(request.connectionRequestId)
    }
}
