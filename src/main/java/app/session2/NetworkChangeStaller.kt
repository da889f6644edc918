/*
 * Reports a network-change stall for the given connection's node to the tunnel controller.
 */
package app.session2

internal suspend fun networkChangeStaller(service: TunnelController, request: ActiveBackendConnection) =
    service.reportStall(request.nodeId, "stall_network_changed", 1)
